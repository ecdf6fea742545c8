/*
 * Shows the chart summary for one country: a header with the country and update time, and a column
 * of summary views, one for each known chart type. The first load uses the lowercased
 * Constants.COUNTRY_CODE. Each load runs on a TaskExecutor thread and is posted back to the UI
 * thread, where results for any country other than currentLocal are dropped. The toolbar menu and
 * a tap on the header both open the country picker, and its result reloads the summary.
 */
package com.galvalia.music.charts.ui;

import com.elrelor.R;
import app.base.ToolbarBaseActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.galvalia.music.base.util.MusicUtils;
import com.galvalia.music.base.util.PaletteUtils;
import com.galvalia.music.charts.entity.ChartSummaryLoader;
import com.galvalia.music.charts.model.ChartsSummaryData;
import com.galvalia.music.charts.model.ChartsSummaryItem;
import com.galvalia.music.charts.model.TChartCategory;
import com.galvalia.music.charts.ui.view.ChartAlbumSummaryView;
import com.galvalia.music.charts.ui.view.ChartArtistSummaryView;
import com.galvalia.music.charts.ui.view.ChartGenreSummaryView;
import com.galvalia.music.charts.ui.view.ChartTrackSummaryView;
import com.galvalia.music.charts.ui.view.ChartsHeaderView;
import com.galvalia.music.charts.ui.view.ChartsMusicVideoSummaryView;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import config.Constants;
import toast.ToastUtils;
import prefs.PreferenceStore;

public class ChartsActivity extends ToolbarBaseActivity {
    private ViewGroup loadingContainer;
    private ChartsHeaderView headerView;
    private CollapsingToolbarLayout collapsingToolbar;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private ViewGroup summaryContainer;
    /**
     * Country of the latest reload; onDataLoaded ignores results for any other value.
     */
    private String currentLocal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charts);

        initViews();

        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        toolbar.inflateMenu(R.menu.menu_charts);
        toolbar.setOnMenuItemClickListener(this::onMenuItemClick);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Starts as true, so the first offset that is not fully collapsed blanks the title
            // once. Later the title changes only when the collapsed state flips.
            boolean wasCollapsed = true;
            // -1 marks the range as not yet measured; it is read on the first callback and then
            // reused.
            int totalScrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                if (totalScrollRange == -1) {
                    totalScrollRange = appBarLayout.getTotalScrollRange();
                }
                // Show the title only when the app bar is fully collapsed
                if (totalScrollRange + offset == 0) {
                    // With a cached range of 300, offset -300 gives 300 + -300 = 0, so the charts
                    // title shows only at full collapse.
                    collapsingToolbar.setTitle(getString(R.string.app_charts));
                    wasCollapsed = true;
                } else if (wasCollapsed) {
                    collapsingToolbar.setTitle(" ");
                    wasCollapsed = false;
                }
            }
        });
        // Before data arrives, the header shows the default country with "--" as the update time.
        // onDataLoaded replaces it with the loaded time.
        headerView.updateInfo(getDefaultLocal(), "--");
        headerView.setOnClickListener(this::onHeaderClick);
        headerView.setOnMainColorChangedListener(this::onMainColorChanged);

        // The flag is written right after the first load is started and does not depend on whether
        // that load succeeds.
        reloadCharts(getDefaultLocal());
        // Marks that the user has entered the charts.
        PreferenceStore.putBoolean(Constants.PREF_HAS_ENTERED_CHART, true);
    }

    private void initViews() {
        loadingContainer = findViewById(R.id.loading_layout);
        headerView = findViewById(R.id.header_view);
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        toolbar = findViewById(R.id.toolbar);
        appBarLayout = findViewById(R.id.appbar);
        summaryContainer = findViewById(R.id.music_charts_summary_container);
    }

    /**
     * Builds one view per summary item. Each view gets a new category with the country, the chart
     * type and the country's image path as artwork. Some chart types share a view: daily, weekly
     * and viral use the track view, and artist and artist_daily use the artist view. A missing
     * context or an unknown type returns null, which addSummaries skips.
     */
    private View createSummaryView(String local, ChartsSummaryItem summaryItem) {
        if (getContext() == null) {
            return null;
        }
        TChartCategory category = new TChartCategory();
        category.local = local;
        category.chartType = summaryItem.chartType;
        category.artworkUrl = MusicUtils.getCountryImagePath(local);
        switch (summaryItem.chartType) {
            case "daily":
            case "weekly":
            case "viral": {
                ChartTrackSummaryView trackView = new ChartTrackSummaryView(getContext());
                trackView.attachData(category, summaryItem.items);
                return trackView;
            }
            case "artist":
            case "artist_daily": {
                ChartArtistSummaryView artistView = new ChartArtistSummaryView(getContext());
                artistView.attachData(category, summaryItem.items);
                return artistView;
            }

            case "genre": {
                ChartGenreSummaryView genreLayout = new ChartGenreSummaryView(getContext());
                genreLayout.attachData(category, summaryItem.items);
                return genreLayout;
            }
            case "album": {
                ChartAlbumSummaryView albumLayout = new ChartAlbumSummaryView(getContext());
                albumLayout.attachData(category, summaryItem.items);
                return albumLayout;
            }
            case "music_videos": {
                // Only music video categories have isMusicVideo set here; the other types leave it
                // as it is.
                category.isMusicVideo = true;
                ChartsMusicVideoSummaryView mvLayout = new ChartsMusicVideoSummaryView(getContext());
                mvLayout.attachData(category, summaryItem.items);
                return mvLayout;
            }
            default:
                return null;
        }
    }

    private void hideLoading() {
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.GONE);
        }
    }

    private String getDefaultLocal() {
        // The lowercase code is what the header, the first load and the default-country check in
        // onDataLoaded receive.
        return Constants.COUNTRY_CODE.toLowerCase();
    }

    private void addSummaries(String local, ChartsSummaryData summaryData) {
        // Old summaries are removed first, so a reload for another country replaces the views
        // instead of adding to them.
        summaryContainer.removeAllViews();
        for (ChartsSummaryItem item : summaryData.items) {

            View summaryView = createSummaryView(local, item);
            if (summaryView != null) {
                // Each summary view fills the container's width and height as set by these
                // LinearLayout params.
                summaryContainer.addView(summaryView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                ));
            }
        }
    }

    private void onDataLoaded(ChartsSummaryData summaryData, String local) {
        // Returns without touching views when the container was never bound, or when a later
        // pick started a newer load.
        if (summaryContainer == null || !local.equals(currentLocal)) {
            return;
        }

        // On success, the summaries, the header country and the update time change together before
        // the spinner hides. On failure, the toast shows and loading hides. The screen closes only
        // when the failed country equals the default, which covers the first load; a failed picked
        // country keeps the earlier summaries.
        if (summaryData != null && !CollectionUtils.isEmpty(summaryData.items)) {
            addSummaries(local, summaryData);
            headerView.updateInfo(local, summaryData.updateTime);
            hideLoading();
        } else {
            ToastUtils.makeText(Framework.getContext(), R.string.app_data_error).show();
            hideLoading();
            if (local.equals(getDefaultLocal())) {
                finish();
            }
        }
    }

    private void loadData(String local) {
        // Runs on the background thread and blocks there until the summary for the country has
        // loaded, then hands it to the UI thread together with the country it was loaded for.
        ChartsSummaryData summaryData = ChartSummaryLoader.loadSummary(local);
        ThreadUtils.runOnUiThread(() -> onDataLoaded(summaryData, local));
    }

    private void onNavigationClick(View view) {
        finish();
    }

    private boolean onMenuItemClick(MenuItem menuItem) {
        // Every menu item opens the picker; returning true marks the click as handled.
        openCountryPicker();
        return true;
    }

    private void onHeaderClick(View view) {
        openCountryPicker();
    }

    private void onMainColorChanged(int color, Bitmap primaryBitmap) {
        headerView.setBackground(PaletteUtils.createTopGradient(color));
    }

    private void onCountryPicked(int requestCode, int resultCode, Intent data) {
        // A cancelled picker keeps the current summaries. On OK, the countryCode extra starts a
        // reload.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        String local = data.getStringExtra("countryCode");
        reloadCharts(local);
    }

    private void reloadCharts(String local) {
        // Set before the task starts, so only this newest request's result passes the check in
        // onDataLoaded.
        currentLocal = local;
        showLoading();
        TaskExecutor.execute(() -> loadData(local), true);
    }

    private void showLoading() {
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.VISIBLE);
        }
    }

    private void openCountryPicker() {
        Intent intent = new Intent(this, ChartsCountryActivity.class);
        // The picker receives a copy of this screen's extras.
        intent.putExtras(getIntent());
        startForResult(intent, this::onCountryPicked);
    }

    /**
     * No custom layout, a transparent status bar and a status bar style that is not light are the
     * settings reported to the base activity.
     */
    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }

    @Override
    protected boolean isLightStatusBar() {
        return false;
    }
}
