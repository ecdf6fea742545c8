package com.galvalia.music.base.ui;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.galvalia.app.youtube.api.model.YTMPlaylist;
import com.galvalia.app.youtube.api.model.YTMPlaylistGroup;
import com.torlabex.whatsapp.sticker.util.ObjectCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.fragment.HomeTabsTest;

@RunWith(RobolectricTestRunner.class)
public class YTMGroupPlaylistAllDataActivityTest {
    /** A category's "all" screen shows each group's playlists under the group's title. */
    @Test
    public void showsTheGroupsPlaylists() {
        YTMPlaylist playlist = new YTMPlaylist();
        playlist.name = "Morning Mix";
        List<YTMPlaylistGroup> groups = new ArrayList<>();
        for (String title : new String[] {"Moods", "Genres"}) {
            YTMPlaylistGroup group = new YTMPlaylistGroup();
            group.title = title;
            group.items = new ArrayList<>(List.of(playlist));
            groups.add(group);
        }
        ObjectCache.putCachedObject("playlistGroupData", groups);

        View root = Robolectric.buildActivity(YTMGroupPlaylistAllDataActivity.class).setup().get().getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(HomeTabsTest.findText(root, "Genres"));
        assertNotNull(HomeTabsTest.findText(root, "Morning Mix"));
    }
}
