package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.elrelor.MApplication;
import com.elrelor.R;
import com.elrelor.ui.MainActivity;
import com.galvalia.music.base.lyrics.Metadata;
import com.galvalia.music.base.ui.IdentifyActivity;
import com.galvalia.music.base.ui.IdentifyTrackDetailActivity;
import com.galvalia.phone.safe.folder.ui.SFMainActivity;
import com.google.android.material.tabs.TabLayout;
import com.torlabex.shazam.ShazamTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import config.RemoteConfig;
import matchserver.LocalMatchServer;
import app.resources.ViewIds;
import app.vault.VaultViewIds;

/** The home toolbar's tools, reached from the app's start as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class HomeToolsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalMatchServer server;

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        System.clearProperty("shazamkit.base_url");
        if (server != null) {
            server.close();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the home screen, shows the given tab and taps the toolbar item; returns the next started intent. */
    private Intent tapToolbar(int tab, int itemId) {
        assertTrue(app instanceof MApplication);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        Fragment home = main.getSupportFragmentManager().getFragments().get(0);
        TabLayout tabs = home.getView().findViewById(R.id.status_tabs);
        tabs.getTabAt(tab).select();
        idle();
        assertEquals(tab, ((ViewPager2) home.getView().findViewById(R.id.view_pager)).getCurrentItem());
        Toolbar toolbar = home.getView().findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(itemId).isVisible());
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    @Test
    public void vaultItemOnTheVideoTabOpensTheVault() {
        Intent next = tapToolbar(0, R.id.menu_privacy);

        assertEquals(SFMainActivity.class.getName(), next.getComponent().getClassName());
        SFMainActivity vault = Robolectric.buildActivity(SFMainActivity.class, next).setup().get();
        idle();
        assertFalse(vault.isFinishing());
        assertEquals(3, ((ViewPager2) vault.findViewById(VaultViewIds.pagerView)).getAdapter().getItemCount());
    }

    @Test
    public void micItemOpensIdentifyAndRecognizesTheSongPlaying() throws Exception {
        server = ShazamTest.tideServer(30);
        RemoteConfig.save(app, "{\"music\":{\"apple_tokens\":\"" + server.issueToken() + "\"}}");
        byte[] playing = ShazamTest.song(1, 48000, 4, 30);
        ShazamTest.microphoneHears(playing);

        Intent next = tapToolbar(1, R.id.menu_mic);

        assertEquals(IdentifyActivity.class.getName(), next.getComponent().getClassName());
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity identify = Robolectric.buildActivity(IdentifyActivity.class, next).setup().get();
        idle();
        identify.findViewById(ViewIds.waveView).performClick();
        Intent detail = null;
        long end = System.currentTimeMillis() + 30_000;
        while (detail == null && System.currentTimeMillis() < end) {
            idle();
            detail = shadowOf(identify).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertNotNull(detail);
        assertEquals(IdentifyTrackDetailActivity.class.getName(), detail.getComponent().getClassName());
        Metadata metadata = (Metadata) detail.getSerializableExtra("metadata");
        assertEquals("Tide", metadata.track);
        assertEquals("Ona", metadata.artist);
    }
}
