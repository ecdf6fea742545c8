/*
 * Reuses the playlist song screen to list one folder's songs. loadSongList reads the folder extra
 * and queries that folder's items whose media_type is 2. A folder-specific empty view is inflated,
 * and the add button is turned off after the base setup in super.onCreate has run.
 */
package com.galvalia.music.base.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.torlabex.download.engine.db.Folder;
import com.torlabex.download.engine.db.MusicDbHelper;

import java.util.List;

import app.resources.LayoutIds;

public class FolderSongListActivity extends SelfPlaylistSongsActivity {

    @Override
    protected List loadSongList() {
        Folder folder = (Folder) getIntent().getSerializableExtra("folder");
        return MusicDbHelper.getFolderItems(this, folder, "media_type=2");
    }

    @Override
    protected View createEmptyView() {
        return LayoutInflater.from(this).inflate(LayoutIds.emptyFolderSongLayout, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        headerView.setAddBtnEnabled(false);
    }
}
