package com.galvalia.music.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.torlabex.download.engine.db.PlayListInfo;
import com.torlabex.download.engine.db.PlayListType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.fragment.HomeTabsTest;

/** The user's own playlist screen: its toolbar's share and its songs' menus. */
@RunWith(RobolectricTestRunner.class)
public class SelfPlaylistSongsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        ShadowDialog.reset();
    }

    /** "Favorite music" holding one library song, opened as the music library's favourites row opens it. */
    private SelfPlaylistSongsActivity favoriteMusic() throws Exception {
        TestSupport.addLocalMedia("Tide.mp3", "Tide", "play_list_id", 2147483645L);
        PlayListInfo favorites = new PlayListInfo();
        favorites.id = 2147483645L;
        favorites.playListType = PlayListType.FAVORITE_MUSIC;
        favorites.name = "Favorite music";
        Intent intent = new Intent(app, SelfPlaylistSongsActivity.class).putExtra("playListInfo", favorites);
        SelfPlaylistSongsActivity screen = Robolectric.buildActivity(SelfPlaylistSongsActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> HomeTabsTest.findText(TestSupport.layout(screen.getWindow().getDecorView()), "Tide") != null);
        return screen;
    }

    /** The screen's own toolbar keeps its Share, which opens the playlist's share sheet. */
    @Test
    public void toolbarShareOpensThePlaylistShare() throws Exception {
        SelfPlaylistSongsActivity screen = favoriteMusic();
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_share));
        toolbar.getMenu().performIdentifierAction(R.id.action_share, 0);

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SharePlaylistActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A library song's Share (its menu) sends its file as audio. */
    @Test
    public void librarySongShareSendsItsFileAsAudio() throws Exception {
        SelfPlaylistSongsActivity screen = favoriteMusic();
        View title = HomeTabsTest.findText(screen.getWindow().getDecorView(), "Tide");
        ((View) title.getParent().getParent()).findViewById(R.id.menu_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.share_action).performClick();

        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/mpeg", send.getType());
    }
}
