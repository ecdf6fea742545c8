/*
 * Shows an artist's albums in a two-column grid. onCreate reads the "artistId" extra and calls
 * ArtistApi.getArtistAlbums behind a loading dialog. The listener moves each result to the UI
 * thread through ThreadUtils.runOnUiThread. There, success builds the grid and its adapter, and an
 * error only dismisses the dialog.
 */
package com.galvalia.music.base.ui;

import app.ui.adapter.AlbumAdapter;

import dialog.LoadingDialog;

import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ArtistApi;
import app.base.ToolbarBaseActivity;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.galvalia.music.base.thirdapi.TApiListener;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.GridSpacingItemDecoration;
import com.dalmelia.lib.widget.VGridLayoutManager;

import java.util.List;

public class ArtistAlbumActivity extends ToolbarBaseActivity {
    private RecyclerView albumList;
    private AlbumAdapter albumAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityArtistAlbum);
        initViews();
        setTitleRes(StringIds.artistAlbumsTitle);
        loadAlbums();
    }

    private void initViews() {
        albumList = findViewById(ViewIds.recyclerView);
    }

    private void loadAlbums() {
        // The dialog is local and captured by the listener, the only code that dismisses it.
        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

        ArtistApi.getArtistAlbums(getIntent().getStringExtra("artistId"), new TApiListener<List>() {
            @Override
            public void onSuccess(List list) {
                ThreadUtils.runOnUiThread(() -> onAlbumsLoaded(loadingDialog, list));
            }

            @Override
            public void onError(String requestId, int errorCode, String errorMessage) {
                ThreadUtils.runOnUiThread(() -> dismissDialog(loadingDialog));
            }

            private void dismissDialog(LoadingDialog loadingDialog) {
                loadingDialog.dismiss();
            }

            private void onAlbumsLoaded(LoadingDialog loadingDialog, List list) {
                // If the activity is gone, nothing is updated and the dialog is left as it is.
                if (!ThreadUtils.isActivityAlive(ArtistAlbumActivity.this)) {
                    return;
                }

                loadingDialog.dismiss();
                showAlbums(ArtistAlbumActivity.this, list);
            }
        });
    }

    private static void showAlbums(ArtistAlbumActivity artistAlbumActivity, List list) {
        artistAlbumActivity.setupGrid(list);
    }

    /**
     * Runs once, after the albums arrive; the adapter is built with the fetched list rather than
     * filled later.
     */
    private void setupGrid(List list) {
        GridLayoutManager layoutManager = new VGridLayoutManager(getContext(), 2);
        albumList.setLayoutManager(layoutManager);
        // Spacing of 8 between cells, sized to the grid's two spans.
        albumList.addItemDecoration(new GridSpacingItemDecoration(layoutManager.getSpanCount(), 8));
        albumAdapter = new AlbumAdapter(getContext(), list);
        albumList.setAdapter(albumAdapter);
    }
}
