/*
 * Shows an artist chart for one country, with a header built from the full list and a two-column
 * grid of the remaining entries. The chart category arrives as an intent extra. Loads run on a
 * TaskExecutor thread and return to the UI thread through ThreadUtils. currentLocal keeps the
 * country of the latest request, and results for any other country are thrown away, so picking a
 * new country during a load never shows the old chart. The country picker returns its choice as a
 * result, and that result starts a fresh load.
 */
package com.galvalia.music.charts.ui;

import com.elrelor.R;
import app.chart.ui.ArtistChartAdapter;
import app.base.ToolbarBaseActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;

import com.galvalia.music.base.util.PaletteUtils;
import com.galvalia.music.charts.entity.ChartEntityFactory;
import com.galvalia.music.charts.model.ChartsDataInfo;
import com.galvalia.music.charts.model.TChartCategory;
import com.galvalia.music.charts.ui.view.ChartArtistHeaderView;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.GridSpacingItemDecoration;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;
import com.dalmelia.lib.widget.VGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import toast.ToastUtils;

public class ArtistChartActivity extends ToolbarBaseActivity {
    private ChartArtistHeaderView headerView;
    private CollapsingToolbarLayout collapsingToolbar;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private ImageView countryButton;
    private ViewGroup loadingContainer;
    private RecyclerViewForEmpty recyclerView;

    private ArtistChartAdapter adapter;
    private TChartCategory category;
    /**
     * Country of the latest reload; showData compares each result's country against it.
     */
    private String currentLocal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artist_chart);

        // Without a category there is no chart type or starting country, so the screen closes
        // before any view is bound.
        this.category = (TChartCategory) getIntent().getSerializableExtra("chartCategory");
        if (this.category == null) {
            finish();
            return;
        }

        initViews();

        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Starts as true, so the first offset that is not fully collapsed blanks the title
            // once. After that the title is rewritten only when the collapsed state changes.
            boolean wasCollapsed = true;
            // -1 means the range has not been measured yet; the first callback reads it and keeps
            // it for later calls.
            int totalScrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                if (totalScrollRange == -1) {
                    totalScrollRange = appBarLayout.getTotalScrollRange();
                }
                // Show the title only when the app bar is fully collapsed
                if (totalScrollRange + offset == 0) {
                    // With a cached range of 300, an offset of -300 adds up to 0 and the title
                    // appears, while -299 falls through to the branch below.
                    collapsingToolbar.setTitle(getString(R.string.app_music_billboard));
                    wasCollapsed = true;
                } else if (wasCollapsed) {
                    collapsingToolbar.setTitle(" ");
                    wasCollapsed = false;
                }
                // Offset 0 is the fully expanded position, so the country button hides as soon as
                // the bar starts to collapse.
                countryButton.setVisibility(offset == 0 ? View.VISIBLE : View.GONE);
            }
        });
        headerView.setOnMainColorChangedListener(this::onMainColorChanged);

        setupRecyclerView();
        loadLocalChart();
    }

    private void initViews() {
        headerView = findViewById(R.id.header_view);
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        toolbar = findViewById(R.id.toolbar);
        appBarLayout = findViewById(R.id.appbar);
        countryButton = findViewById(R.id.btn_country);
        loadingContainer = findViewById(R.id.loading_layout);
        recyclerView = findViewById(R.id.recycler_view);

        countryButton.setOnClickListener(this::onCountryButtonClick);
    }

    private void hideLoading() {
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.GONE);
        }
    }

    private void setupRecyclerView() {
        GridLayoutManager manager = new VGridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(manager);
        // The spacing decoration takes its span count from the manager, so grid columns and
        // spacing stay in step.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(manager.getSpanCount(), 8));
        // The adapter starts empty and is filled by updateList once data arrives.
        adapter = new ArtistChartAdapter(getContext(), new ArrayList<>());
        recyclerView.setAdapter(adapter);
    }

    private void onCountryButtonClick(View view) {
        openCountryPicker();
    }

    /**
     * A cancelled picker leaves the current chart unchanged. On OK, the countryCode extra becomes
     * the new country.
     */
    private void onCountryPicked(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        String local = data.getStringExtra("countryCode");
        reloadChart(local);
    }

    private void onNavigationClick(View view) {
        finish();
    }

    private void onMainColorChanged(int color, Bitmap primaryBitmap) {
        headerView.setBackground(PaletteUtils.createTopGradient(color));
    }

    private void showData(ChartsDataInfo dataInfo, String local) {
        // A load that a later pick replaced is dropped.
        if (!local.equals(currentLocal)) {
            return;
        }
        // Loading is hidden before the data check, so an empty or failed result also clears the
        // spinner before the error toast.
        hideLoading();

        if (dataInfo == null || CollectionUtils.isEmpty(dataInfo.items)) {
            ToastUtils.makeText(Framework.getContext(), R.string.app_data_error).show();
            return;
        }
        updateList(local, dataInfo.items);
    }

    private void loadData(String local) {
        // Runs on the background thread. The entity chosen by the category's chart type loads the
        // chart synchronously, and the result is then posted with its country so showData can
        // check whether it is still current.
        ChartsDataInfo dataInfo = ChartEntityFactory.create(category.chartType).loadChartData(local, null);
        ThreadUtils.runOnUiThread(() -> showData(dataInfo, local));
    }

    private void loadLocalChart() {
        reloadChart(category.local);
    }

    private void openCountryPicker() {
        Intent intent = new Intent(this, ChartsCountryActivity.class);
        // The picker gets a copy of this screen's extras, including the chart category.
        intent.putExtras(getIntent());
        startForResult(intent, this::onCountryPicked);
    }

    private void reloadChart(String local) {
        // Set before the task starts so this load's result will match, while results still in
        // flight from earlier requests will not.
        currentLocal = local;
        showLoading();
        TaskExecutor.execute(() -> loadData(local), true);
    }

    private void showLoading() {
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.VISIBLE);
        }
    }

    private void updateList(String local, List items) {
        // The grid skips the first item; the header gets the whole list
        adapter.updateArtists(new ArrayList<>(items.subList(1, items.size())));
        headerView.updateInfo(category.chartType, local, items);
    }


    /**
     * These three flags set up the base activity: no custom layout, a transparent status bar, and
     * a status bar style that is not light.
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
