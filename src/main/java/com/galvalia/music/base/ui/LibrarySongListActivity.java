/*
 * Reuses the self-playlist song screen to show a song list passed as the intent's "data" extra,
 * and disables the header's add button.
 */
package com.galvalia.music.base.ui;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class LibrarySongListActivity extends SelfPlaylistSongsActivity {

    @Override
    protected List loadSongList() {
        return (ArrayList) getIntent().getSerializableExtra("data");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        headerView.setAddBtnEnabled(false);
    }

}
