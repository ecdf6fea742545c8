package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.elrelor.ui.MainActivity;
import com.elrelor.ui.VideoPlaylistActivity;
import com.galvalia.music.base.ui.SelfPlaylistSongsActivity;
import com.galvalia.music.base.ui.VideoPlayMainActivity;
import com.torlabex.music.ui.LikedVideoActivity;
import com.torlabex.download.engine.db.MediaRecordDb;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.util.PlayPositionStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.fragment.HomeTabsTest;

/** The home screen's video tab leads to the video playlists and their videos' menus. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlaylistsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<? extends Activity> screen : opened) {
            screen.pause().stop().destroy();
        }
        ShadowDialog.reset();
        HomeTabsTest.closeHome();
        MediaPlayer.getInstance().setSpeed(1f);
        MediaPlayer.getInstance().stopAndClear();
    }

    private <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        ActivityController<T> screen = Robolectric.buildActivity(type, next).setup();
        opened.add(screen);
        return screen.get();
    }

    /** The row holding the text, once it shows. */
    private static View row(Activity screen, String text) throws InterruptedException {
        View[] found = new View[1];
        TestSupport.waitFor(() -> (found[0] = HomeTabsTest.findText(screen.getWindow().getDecorView(), text)) != null);
        return (View) found[0].getParent().getParent();
    }

    /** The text once a shown dialog holds it (another dialog can be the latest in a full run). */
    private static View shownText(String text) throws InterruptedException {
        View[] found = new View[1];
        TestSupport.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && (found[0] = HomeTabsTest.findText(d.getWindow().getDecorView(), text)) != null));
        return found[0];
    }

    /** A favourite video file, as the library keeps it; through the tab, playlists and "Favorite videos". */
    private SelfPlaylistSongsActivity favoriteVideos() throws Exception {
        shadowOf(app).grantPermissions(HomeTabsTest.MEDIA_PERMISSIONS);
        TestSupport.addLocalMedia("Holiday.mp4", "Holiday", "play_list_id", 2147483645L);
        MainActivity main = HomeTabsTest.showTab(0);
        main.findViewById(R.id.watchlist_layout).performClick();
        VideoPlaylistActivity playlists = open(main, VideoPlaylistActivity.class);
        View favorites = row(playlists, "Favorite videos");
        while (favorites.getId() != R.id.root_view) {
            favorites = (View) favorites.getParent();
        }
        favorites.performClick();
        return open(playlists, SelfPlaylistSongsActivity.class);
    }

    /** The liked videos screen lists the favourite videos. */
    @Test
    public void likedVideosListTheFavoriteVideos() throws Exception {
        shadowOf(app).grantPermissions(HomeTabsTest.MEDIA_PERMISSIONS);
        TestSupport.addLocalMedia("Holiday.mp4", "Holiday", "play_list_id", 2147483645L);
        ActivityController<LikedVideoActivity> screen = Robolectric.buildActivity(LikedVideoActivity.class).setup();
        opened.add(screen);

        assertNotNull(row(screen.get(), "Holiday"));
    }

    /** The video menu's "hide" hides the video in the library. */
    @Test
    public void videoMenuHidesTheVideo() throws Exception {
        SelfPlaylistSongsActivity list = favoriteVideos();

        row(list, "Holiday").findViewById(R.id.menu_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.hide_item).performClick();

        assertTrue(MediaRecordDb.getMusicItems(app, "track='Holiday'", null).get(0).isHidden);
    }

    /**
     * A tapped video plays; the player's speed control sets the speed picked in its sheet, and its
     * player choice keeps the default player when the VLC plug-in is not installed.
     */
    @Test
    public void playerSheetsSetSpeedAndPlayer() throws Exception {
        SelfPlaylistSongsActivity list = favoriteVideos();

        row(list, "Holiday").findViewById(R.id.row_view).performClick();
        VideoPlayMainActivity player = open(list, VideoPlayMainActivity.class);
        player.findViewById(R.id.speed_tv).performClick();
        ((View) shownText(app.getString(R.string.play_speed_format, "1.5")).getParent()).performClick();

        assertEquals(1.5f, MediaPlayer.getInstance().getSpeed(), 0.001f);

        player.findViewById(R.id.more_button).performClick();
        View vlc = shownText("VLC player");
        Dialog chooser = ShadowDialog.getShownDialogs().stream().filter(d -> d.getWindow().getDecorView() == vlc.getRootView()).findFirst().get();
        ((View) vlc.getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the install prompt among the shown dialogs (another dialog can be the latest in a full run)
        ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(android.R.id.button1) != null)
                .reduce((first, last) -> last).get().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(chooser.isShowing());
        assertFalse(PlayPositionStore.isVlcPlayer(MediaPlayer.getInstance().getCurrentItem()));
    }
}
