/*
 * Shows the stored songs of one artist by reusing SelfPlaylistSongsActivity with a different
 * query: rows with media_type 2 whose artist_id equals the artist's thirdArtistId. The header's
 * add button is turned off.
 */
package com.galvalia.music.base.ui;

import android.os.Bundle;

import com.torlabex.download.engine.db.ArtistInfo;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.MusicItemInfo;

import java.util.List;

public class LibArtistSongListActivity extends SelfPlaylistSongsActivity {
    @Override
    protected List<MusicItemInfo> loadSongList() {
        // The launching intent must carry an ArtistInfo under "data", because the query argument
        // is read from it.
        ArtistInfo info = (ArtistInfo) getIntent().getSerializableExtra("data");
        String selection = "media_type=2" + " AND " + "artist_id" + "=?";

        return MusicDbHelper.getMusicItems(this, selection, new String[] {info.thirdArtistId});
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        headerView.setAddBtnEnabled(false);
    }
}
