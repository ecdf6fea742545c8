/*
 * Shows the stored songs of one album by reusing SelfPlaylistSongsActivity with a different query:
 * rows with media_type 2 whose album_id equals the album's thirdAlbumId. The header's add button
 * is turned off.
 */
package com.galvalia.music.base.ui;

import android.os.Bundle;

import com.torlabex.download.engine.db.AlbumInfo;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.MusicItemInfo;

import java.util.List;

public class LibAlbumSongListActivity extends SelfPlaylistSongsActivity {

    @Override
    protected List<MusicItemInfo> loadSongList() {
        // The launching intent must carry an AlbumInfo under "data", because the query argument is
        // read from it.
        AlbumInfo info = (AlbumInfo) getIntent().getSerializableExtra("data");
        String selection = "media_type=2" + " AND " + "album_id" + "=?";

        return MusicDbHelper.getMusicItems(this, selection, new String[] {info.thirdAlbumId});
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        headerView.setAddBtnEnabled(false);
    }
}
