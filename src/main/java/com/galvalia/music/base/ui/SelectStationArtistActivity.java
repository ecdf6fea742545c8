/*
 * Lets the user pick artists for a station from a grid seeded with this week's chart artists.
 * Creation shows a LoadingDialog while the weekly list loads off the UI thread; the grid is then
 * built on the UI thread with up to 18 artists, and an empty list closes the screen. Tapping an
 * artist fetches similar artists in the background and inserts up to three new ones right after
 * it; an artist picked in SearchArtistFromSpotifyActivity is moved to the top. In edit mode the
 * saved selection is returned to the caller in the "data" extra; otherwise the selection starts
 * CreateOrEditStationActivity inside a PRadioInfo.
 */
package com.galvalia.music.base.ui;

import chart.ChartConstants;
import api.CoverFetcher;

import app.ui.adapter.ArtistAdapter;

import dialog.LoadingDialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.music.base.api.IChartService;
import com.galvalia.music.base.db.PRadioInfo;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.ArtistInfo;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.GridSpacingItemDecoration;
import com.dalmelia.lib.widget.VGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import app.base.ToolbarBaseActivity;
import app.resources.LayoutIds;
import resources.ViewIds;
import app.resources.StringIds;
import toast.ToastUtils;

public class SelectStationArtistActivity extends ToolbarBaseActivity {
    private View addButton;
    private View doneButton;
    private ArtistAdapter artistAdapter;
    private RecyclerView artistList;

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.selectStationArtist);
        initViews();
        loadArtistsWithDialog();
    }

    private void initViews() {
        artistList = findViewById(ViewIds.recycler_view);
        addButton = findViewById(ViewIds.add_button);
        doneButton = findViewById(ViewIds.done_button);
        addButton.setOnClickListener(this::onAddClick);
        doneButton.setOnClickListener(this::onDoneClick);
    }

    private void onAddClick(View v) {
        openArtistSearch();
    }

    private void onDoneClick(View v) {
        onSaveClick();
    }

    private void onArtistsLoaded(List<ArtistInfo> weeklyArtistList, LoadingDialog loadingDialog) {
        if (artistList == null) {
            return;
        }
        setupArtistList(weeklyArtistList);
        // The dialog is dismissed even when setupArtistList has just finished the screen because
        // the list was empty.
        loadingDialog.dismiss();
        if (isFromEdit()) {
            // In edit mode the list to edit arrives in the "data" extra, the same key onSaveClick
            // uses to send the edited list back.
            List<ArtistInfo> artistInfoList = (List<ArtistInfo>) getIntent().getSerializableExtra("data");
            if (artistAdapter != null && !CollectionUtils.isEmpty(artistInfoList)) {
                artistAdapter.replaceArtists(0, artistInfoList);
            }
        }
    }

    private void loadWeeklyArtists(LoadingDialog loadingDialog) {
        List<ArtistInfo> weeklyArtistList = getWeeklyArtists();
        ThreadUtils.runOnUiThread(() -> onArtistsLoaded(weeklyArtistList, loadingDialog));
    }

    private void onSearchResult(int requestCode, int resultCode, Intent data) {
        // A cancelled search returns no data, so nothing changes; only an OK result carries the
        // "artistInfo" extra read below.
        if (resultCode != RESULT_OK) {
            return;
        }
        ArtistInfo selectedArtist = (ArtistInfo) data.getSerializableExtra("artistInfo");
        if (artistAdapter != null) {
            if (selectedArtist != null) {
                artistAdapter.moveArtistToTop(selectedArtist);
            }
        }
    }

    private void addTopArtistsNext(int position, List<ArtistInfo> similarArtistList) {
        // The similar artists go just after the tapped one: for position 4 they start at 5.
        addTopArtists(position + 1, similarArtistList);
    }

    private void loadSimilarArtists(ArtistInfo artistInfo, int position) {
        List<ArtistInfo> similarArtistList = CoverFetcher.getSimilarArtists(artistInfo.thirdArtistId);
        // This runs on a background thread, so results are posted only while the screen is still
        // alive and only if the fetch returned any.
        if(ThreadUtils.isActivityAlive(this) && !CollectionUtils.isEmpty(similarArtistList)) {
            ThreadUtils.runOnUiThread(() -> addTopArtistsNext(position, similarArtistList));
        }
    }

    private boolean isFromEdit() {
        return getIntent().getBooleanExtra("isFromEdit", false);
    }

    private void loadArtistsWithDialog() {
        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        TaskExecutor.execute(() -> loadWeeklyArtists(loadingDialog), true);
    }

    private void addTopArtists(int position, List<ArtistInfo> artistInfoList) {
        // Drops the fetched artists that equal ones already in the grid, changing the fetched list
        // itself.
        artistInfoList.removeAll(artistAdapter.getArtists());
        if (CollectionUtils.isEmpty(artistInfoList)) {
            return;
        }
        // Example: 5 similar artists with 2 already shown leaves 3, all inserted; 6 left would
        // insert only the first 3. The sublist is copied so the adapter does not hold a view over
        // the fetched list.
        artistAdapter.insertArtists(position, new ArrayList<>(artistInfoList.subList(0, Math.min(artistInfoList.size(), 3))));
    }

    private List<ArtistInfo> getWeeklyArtists() {
        IChartService chartService = Framework.getService(ChartConstants.CHART_SERVICE);
        return chartService.getWeeklyArtistList(this);
    }

    private void onSaveClick() {
        if (artistAdapter == null) {
            return;
        }
        final List<ArtistInfo> artistInfoList = artistAdapter.getSelectedArtists();
        if (CollectionUtils.isEmpty(artistInfoList)) {
            // With nothing selected the screen stays open and only a toast is shown.
            ToastUtils.makeText(Framework.getContext(), StringIds.noArtistSelected).show();
        } else if (isFromEdit()) {
            Intent intent = new Intent();
            intent.putExtra("data", (ArrayList<ArtistInfo>) artistInfoList);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Intent intent = new Intent(this, CreateOrEditStationActivity.class);
            PRadioInfo radioInfo = new PRadioInfo();
            radioInfo.artistInfoList = artistInfoList;
            intent.putExtra("data", radioInfo);
            startActivity(intent);
        }
    }

    private void openArtistSearch() {
        Intent intent = new Intent(this, SearchArtistFromSpotifyActivity.class);
        // The result arrives in onSearchResult.
        startForResult(intent, this::onSearchResult);
    }

    private void setupArtistList(List<ArtistInfo> weeklyArtistList) {
        // With no weekly artists there is nothing to pick from, so the screen closes.
        if (CollectionUtils.isEmpty(weeklyArtistList)) {
            finish();
            return;
        }
        GridLayoutManager artistLayoutManager = new VGridLayoutManager(getContext(), 3);
        artistList.setLayoutManager(artistLayoutManager);
        artistList.addItemDecoration(new GridSpacingItemDecoration(artistLayoutManager.getSpanCount(), 8));
        // Takes a copy of the first 18 at most: 25 weekly artists show 18, 10 show all 10.
        artistAdapter = new ArtistAdapter(getContext(), new ArrayList<>(weeklyArtistList.subList(0, Math.min(weeklyArtistList.size(), 18))));

        artistAdapter.setOnArtistSelectedListener(this::onArtistSelected);
        artistList.setItemAnimator(new DefaultItemAnimator());
        // Changed items animate for 1000 ms.
        artistList.getItemAnimator().setChangeDuration(1000);
        artistList.setAdapter(artistAdapter);
    }

    private void onArtistSelected(ArtistInfo artistInfo, int position) {
        // position is the tapped artist's place in the grid and is passed on to place the similar
        // artists after it.
        TaskExecutor.execute(() -> loadSimilarArtists(artistInfo, position), true);
    }
}
