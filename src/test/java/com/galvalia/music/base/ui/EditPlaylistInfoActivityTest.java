package com.galvalia.music.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.elrelor.TestSupport;
import app.ui.adapter.UrlValidator;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.db.PlayListInfo;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ObjectCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditPlaylistInfoActivityTest {

    /** Renaming the playlist and removing a song are both written to the library on save. */
    @Test
    public void saveWritesNewNameAndDropsRemovedSong() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        PlayListInfo playlist = new PlayListInfo();
        playlist.name = "Old name";
        playlist.id = MusicDbHelper.insertPlayList(app, playlist);
        for (String track : new String[]{"First", "Second"}) {
            TestSupport.addLocalMedia(track + ".mp3", track, "play_list_id", playlist.id);
        }
        String inPlaylist = "play_list_id=" + playlist.id;
        List<MusicItemInfo> shown = new ArrayList<>(MusicDbHelper.getMusicItems(app, inPlaylist, null));
        String kept = shown.get(1).getTrack();
        ObjectCache.putCachedObject("data", shown);

        Intent intent = new Intent(app, EditPlaylistInfoActivity.class).putExtra("playlistInfo", playlist);
        EditPlaylistInfoActivity activity = Robolectric.buildActivity(EditPlaylistInfoActivity.class, intent).setup().get();
        RecyclerView songs = activity.findViewById(R.id.recycler_view_songs_id);
        songs.measure(0, 0);
        songs.layout(0, 0, 1080, 1920);
        assertEquals(2, songs.getAdapter().getItemCount());
        songs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edit_song_remove).performClick();
        ((EditText) activity.findViewById(R.id.edit_text_name_id)).setText("Road trip");
        activity.findViewById(R.id.text_view_save_id).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        PlayListInfo saved = MusicDbHelper.queryPlayLists(app, "_id=" + playlist.id, null).get(0);
        assertEquals("Road trip", saved.name);
        List<MusicItemInfo> left = MusicDbHelper.getMusicItems(app, inPlaylist, null);
        assertEquals(1, left.size());
        assertEquals(kept, left.get(0).getTrack());
    }

    /** The cover opens the picker of the songs' covers; the cover chosen there is saved on the playlist. */
    @Test
    public void pickedCoverIsSavedOnThePlaylist() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        PlayListInfo playlist = new PlayListInfo();
        playlist.name = "Covers";
        playlist.id = MusicDbHelper.insertPlayList(app, playlist);
        String cover = "https://covers.example/edit-playlist-pick.jpg";
        TestSupport.addLocalMedia("Cover.mp3", "Cover", "play_list_id", playlist.id, "poster", cover);
        ObjectCache.putCachedObject("data", new ArrayList<>(MusicDbHelper.getMusicItems(app, "play_list_id=" + playlist.id, null)));

        Intent intent = new Intent(app, EditPlaylistInfoActivity.class).putExtra("playlistInfo", playlist);
        EditPlaylistInfoActivity activity = Robolectric.buildActivity(EditPlaylistInfoActivity.class, intent).setup().get();
        activity.findViewById(R.id.image_view_cover_id).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView photos = picker.findViewById(R.id.recycler_view);
        TestSupport.waitFor(() -> photos.getChildCount() == 2);
        photos.getChildAt(1).findViewById(R.id.photo_container).performClick();
        assertFalse(picker.isShowing());
        activity.findViewById(R.id.text_view_save_id).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(cover, MusicDbHelper.queryPlayLists(app, "_id=" + playlist.id, null).get(0).artworkUrl);
    }

    /** A song removed before the screen is recreated (a rotation) stays out, and the save drops it. */
    @Test
    public void removalSurvivesRecreation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        PlayListInfo playlist = new PlayListInfo();
        playlist.name = "Turn";
        playlist.id = MusicDbHelper.insertPlayList(app, playlist);
        for (String track : new String[]{"First", "Second"}) {
            TestSupport.addLocalMedia(track + ".mp3", track, "play_list_id", playlist.id);
        }
        String inPlaylist = "play_list_id=" + playlist.id;
        ObjectCache.putCachedObject("data", new ArrayList<>(MusicDbHelper.getMusicItems(app, inPlaylist, null)));
        Intent intent = new Intent(app, EditPlaylistInfoActivity.class).putExtra("playlistInfo", playlist);
        ActivityController<EditPlaylistInfoActivity> screen = Robolectric.buildActivity(EditPlaylistInfoActivity.class, intent).setup();
        RecyclerView songs = TestSupport.layout((RecyclerView) screen.get().findViewById(R.id.recycler_view_songs_id));
        songs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edit_song_remove).performClick();

        screen.recreate();
        assertEquals(1, ((RecyclerView) screen.get().findViewById(R.id.recycler_view_songs_id)).getAdapter().getItemCount());
        screen.get().findViewById(R.id.text_view_save_id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, MusicDbHelper.getMusicItems(app, inPlaylist, null).size());
    }

    /** Dragging the first song below the second shows the songs in their new order. */
    @Test
    public void draggedSongShowsInItsNewPlace() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        PlayListInfo playlist = new PlayListInfo();
        playlist.name = "Drag";
        playlist.id = MusicDbHelper.insertPlayList(app, playlist);
        for (String track : new String[]{"First", "Second", "Third"}) {
            TestSupport.addLocalMedia(track + ".mp3", track, "play_list_id", playlist.id);
        }
        ObjectCache.putCachedObject("data", new ArrayList<>(MusicDbHelper.getMusicItems(app, "play_list_id=" + playlist.id, null)));
        Intent intent = new Intent(app, EditPlaylistInfoActivity.class).putExtra("playlistInfo", playlist);
        EditPlaylistInfoActivity activity = Robolectric.buildActivity(EditPlaylistInfoActivity.class, intent).setup().get();
        RecyclerView songs = TestSupport.layout((RecyclerView) activity.findViewById(R.id.recycler_view_songs_id));
        View first = songs.getChildAt(0);
        String moved = ((TextView) first.findViewById(R.id.edit_song_title)).getText().toString();

        touch(songs, MotionEvent.ACTION_DOWN, first, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        touch(songs, MotionEvent.ACTION_MOVE, first, 1);
        touch(songs, MotionEvent.ACTION_MOVE, first, first.getHeight() * 1.1f);
        touch(songs, MotionEvent.ACTION_UP, first, first.getHeight() * 1.1f);
        TestSupport.layout(songs);

        UrlValidator adapter = (UrlValidator) songs.getAdapter();
        assertEquals(moved, adapter.getItems().get(1).getTrack());
        for (int i = 0; i < songs.getChildCount(); i++) {
            View row = songs.getChildAt(i);
            assertEquals(adapter.getItems().get(songs.getChildAdapterPosition(row)).getTrack(),
                    ((TextView) row.findViewById(R.id.edit_song_title)).getText().toString());
        }
    }

    private static void touch(RecyclerView list, int action, View row, float dy) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, row.getLeft() + row.getWidth() / 2f,
                row.getTop() + row.getHeight() / 2f + dy, 0);
        list.dispatchTouchEvent(e);
        e.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
