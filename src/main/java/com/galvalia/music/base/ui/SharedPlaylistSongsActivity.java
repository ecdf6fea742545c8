/*
 * Adds songs handed over by another screen to one or more playlists. The list is taken from
 * ObjectCache under "shareMusicItems", and if it is missing or empty the screen closes at once.
 * All songs start selected. The choose button opens a playlist picker, the selected songs are
 * written to each chosen playlist, and a toast confirms before the screen closes.
 */
package com.galvalia.music.base.ui;

import app.dialog2.PlaylistPickerDialog;

import app.resources.LayoutIds;
import app.resources.StringIds;
import resources.ViewIds;

import app.ui.adapter.MusicSelectAdapter;

import app.base.ToolbarBaseActivity;

import toast.ToastUtils;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.db.PlayListInfo;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ObjectCache;

import java.util.List;

public class SharedPlaylistSongsActivity extends ToolbarBaseActivity {

    private RecyclerView recyclerView;
    private View chooseButton;
    private MusicSelectAdapter songsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.layoutSharedPlaylistSongs);
        setTitleRes(StringIds.sharedPlaylistTitle);

        List<MusicItemInfo> allItems = (List<MusicItemInfo>) ObjectCache.removeCachedObject("shareMusicItems");
        if (CollectionUtils.isEmpty(allItems)) {
            finish();
            return;
        }

        initViews();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        songsAdapter = new MusicSelectAdapter(this, allItems);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(songsAdapter);
        // The listener ignores changes. The selection is read from the adapter only when playlists
        // are chosen.
        songsAdapter.setSelectionListener(SharedPlaylistSongsActivity::onSongsSelected);
        songsAdapter.selectAll();
    }

    private void initViews() {
        recyclerView = findViewById(ViewIds.recyclerView);
        chooseButton = findViewById(ViewIds.chooseButton);
        chooseButton.setOnClickListener(this::onChooseClick);
    }

    private void onChooseClick(View view) {
        showPlaylistPicker();
    }

    private static void onSongsSelected(List selectedItems) {
    }

    private void showPlaylistPicker() {
        PlaylistPickerDialog playlistPickerDialog = new PlaylistPickerDialog(getContext());
        playlistPickerDialog.setListener(this::addSongsToPlaylists);
        playlistPickerDialog.show();
    }

    /**
     * Every chosen playlist receives the same selected items. If no playlist is chosen, the toast
     * still shows and the screen still closes.
     */
    private void addSongsToPlaylists(List<PlayListInfo> playlists) {
        for (PlayListInfo info : playlists) {
            MusicDbHelper.addItemsToPlaylist(getContext(), info.id, songsAdapter.getSelectedItems());
        }
        ToastUtils.makeText(Framework.getContext(), StringIds.songsAddedToPlaylist).show();
        finish();
    }
}
