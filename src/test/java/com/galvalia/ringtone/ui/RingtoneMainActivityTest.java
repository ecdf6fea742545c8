package com.galvalia.ringtone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.elrelor.ui.MainActivity;
import com.torlabex.browser.ui.BrowserMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import app.adapter.FavoriteListAdapter;
import dialog.GuideDialog;
import ringtonecdn.RingtoneCdnServer;

@RunWith(RobolectricTestRunner.class)
public class RingtoneMainActivityTest {
    private RingtoneCdnServer cdn;

    @After
    public void tearDown() {
        cdn.stop();
    }

    /**
     * Home's download item opens the browser home, whose "Ringtone" tile sends the ringtone action;
     * it opens the categories and the guide once.
     */
    @Test
    public void theBrowserHomeTileOpensTheCategoriesLedByMakeRingtone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        cdn = RingtoneCdnServer.start(new File("src/main/res/raw/ringtone_catalogue.json"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment home = main.getSupportFragmentManager().getFragments().get(0);
        ((Toolbar) home.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_download, 0);
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowserMainActivity.class.getName(),
                app.getPackageManager().resolveActivity(download, 0).activityInfo.name);
        BrowserMainActivity browser = Robolectric.buildActivity(BrowserMainActivity.class, download).setup().get();
        RecyclerView grid = browser.findViewById(R.id.recycler_view);
        FavoriteListAdapter tiles = (FavoriteListAdapter) grid.getAdapter();
        TestSupport.waitFor(() -> tiles.getItemCount() != 0);
        int ringtoneTile = -1;
        for (int i = 0; i < tiles.getItemCount(); i++) {
            if (tiles.getItem(i).isRingtone()) {
                ringtoneTile = i;
            }
        }
        assertTrue(ringtoneTile >= 0);
        TestSupport.layout(grid);
        grid.findViewHolderForAdapterPosition(ringtoneTile).itemView.findViewById(R.id.item_root).performClick();
        Intent intent = shadowOf(browser).getNextStartedActivity();
        assertEquals(RingtoneMainActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);

        RingtoneMainActivity activity = Robolectric.buildActivity(RingtoneMainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        RecyclerView list = activity.findViewById(R.id.list);
        TestSupport.layout(list);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.make_ringtone),
                String.valueOf(((TextView) list.getChildAt(0).findViewById(R.id.reserved_text)).getText()));
        assertEquals("Classic", String.valueOf(((TextView) list.getChildAt(1).findViewById(R.id.title)).getText()));
        // Its cover comes from the CDN's signed cover address.
        ImageView cover = list.getChildAt(1).findViewById(R.id.cover_image);
        TestSupport.waitFor(() -> cover.getDrawable() instanceof BitmapDrawable);
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof GuideDialog && guide.isShowing());

        guide.dismiss();
        Robolectric.buildActivity(RingtoneMainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(guide, ShadowDialog.getLatestDialog());
    }

    /** A screen left before the guide's delay shows none; the next one shows it. */
    @Test
    public void aScreenLeftAtOnceShowsNoGuide() throws Exception {
        cdn = RingtoneCdnServer.start();
        Robolectric.buildActivity(RingtoneMainActivity.class).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(ShadowDialog.getLatestDialog());
        Robolectric.buildActivity(RingtoneMainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(ShadowDialog.getLatestDialog() instanceof GuideDialog);
    }
}
