/*
 * Shows photos of an artist, named by the "artistName" extra, in a three-column grid. onCreate
 * closes the page when the name is empty; otherwise setupGrid builds an empty grid with an empty
 * view and starts a TaskExecutor task. That task waits up to six seconds on AppleApi.searchArtist
 * to swap in the name it returns. It then passes that name to ArtistPicLoader.fetchArtistPics and
 * posts the result to showAlbums on the UI thread.
 */
package com.galvalia.music.base.ui;

import app.ui.adapter.ArtistPhotoAdapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import app.base.ToolbarBaseActivity;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.galvalia.music.base.thirdapi.TApiListener;
import com.galvalia.music.base.thirdapi.apple.AppleApi;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.ArtistInfo;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.GridSpacingItemDecoration;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;
import com.dalmelia.lib.widget.VGridLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.artist.ArtistPicLoader;

public class ArtistPhotoAlbumActivity extends ToolbarBaseActivity {
    private RecyclerViewForEmpty albumList;
    private View loadingView;
    private TextView emptyText;
    private ArtistPhotoAdapter albumAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityArtistPhotoAlbum);
        // Checked before any view setup, so an empty name leaves without starting a load; the name
        // is read from the intent afresh on each call.
        if (TextUtils.isEmpty(getArtistName())) {
            finish();
            return;
        }

        initViews();
        setupGrid();
        setTitle(getArtistName());
    }

    private void initViews() {
        albumList = findViewById(ViewIds.recyclerView);
        loadingView = findViewById(ViewIds.loadingView);
    }

    private void setupGrid() {
        GridLayoutManager layoutManager = new VGridLayoutManager(getContext(), 3);
        albumList.setLayoutManager(layoutManager);
        albumList.addItemDecoration(new GridSpacingItemDecoration(layoutManager.getSpanCount(), 8));
        albumAdapter = new ArtistPhotoAdapter(getContext(), new ArrayList<>());
        // Cover selection is turned off for this grid.
        albumAdapter.setSupportSetCover(false);
        albumList.setAdapter(albumAdapter);

        // The empty view is attached up front; showAlbums fills in its text only when a load comes
        // back empty.
        View emptyView = LayoutInflater.from(getContext()).inflate(LayoutIds.emptyView, null);
        emptyText = emptyView.findViewById(ViewIds.emptyText);
        albumList.setEmptyView(emptyView);

        loadAlbumsInBackground(getArtistName());
    }

    private void hideLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * 从apple中获取真实的艺人名称
     */
    private String fetchArtistNameFromApple(String artistName) {
        // A one-slot array lets the callback replace the name. It starts as the given name, which
        // an error or timeout leaves in place.
        String[] artistNameHolder = new String[]{artistName};
        CountDownLatch latch = new CountDownLatch(1);
        AppleApi.searchArtist(artistName, new TApiListener<ArtistInfo>() {
            @Override
            public void onSuccess(ArtistInfo artistInfo) {
                artistNameHolder[0] = artistInfo.name;
                latch.countDown();
            }

            @Override
            public void onError(String requestId, int errorCode, String errorMessage) {
                latch.countDown();
            }
        });
        // Falls back to the given name if no answer arrives within 6 seconds.
        try {
            latch.await(6, TimeUnit.SECONDS);
        } catch (Exception e) {
        }
        return artistNameHolder[0];
    }

    private String getArtistName() {
        return getIntent().getStringExtra("artistName");
    }

    private List fetchAlbumsFromApi(String artistName) {
        return ArtistPicLoader.fetchArtistPics(artistName);
    }

    private void loadAlbums(String originName) {
        String realName = fetchArtistNameFromApple(originName);
        // Runs on the worker thread in order, since the photo lookup needs the resolved name.
        List result = fetchAlbumsFromApi(realName);
        ThreadUtils.runOnUiThread(() -> showAlbums(result));
    }

    private void loadAlbumsInBackground(String artistName) {
        TaskExecutor.execute(() -> loadAlbums(artistName), true);
    }

    private void showAlbums(List list) {
        // The result can arrive after the page has closed.
        if (!ThreadUtils.isActivityAlive(this)) {
            return;
        }

        if (CollectionUtils.isEmpty(list)) {
            // The message shows the name from the intent, not the one the search returned.
            emptyText.setText(getString(StringIds.noSearchResult, getArtistName()));
        }
        // The list goes to the adapter even when empty, and only then does the loading view hide.
        albumAdapter.setPhotoUrls(list);
        hideLoadingView();
    }
}
