/*
 * Shows an album chart as a vertical list under a header for one country. The category comes from
 * the chartCategory extra, and the screen closes if it is missing. Each load uses the album chart
 * entity, runs off the UI thread and comes back to onDataLoaded, which ignores results whose
 * country is no longer currentLocal. The toolbar menu opens the country picker, and its result
 * starts a new load. When the activity is destroyed, the adapter is detached from the list.
 */
package com.galvalia.music.charts.ui;

import com.elrelor.R;
import app.chart.ui.AlbumChartAdapter;
import app.base.ToolbarBaseActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.music.base.util.PaletteUtils;
import com.galvalia.music.charts.entity.ChartEntityFactory;
import com.galvalia.music.charts.model.ChartsDataInfo;
import com.galvalia.music.charts.model.TChartCategory;
import com.galvalia.music.charts.ui.view.ChartAlbumsHeaderView;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;

import java.util.ArrayList;

import toast.ToastUtils;

public class ChartsAlbumsActivity extends ToolbarBaseActivity {
    private RecyclerViewForEmpty recyclerView;
    private ViewGroup loadingContainer;
    private ChartAlbumsHeaderView headerView;
    private CollapsingToolbarLayout collapsingToolbar;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;

    private AlbumChartAdapter adapter;
    private TChartCategory category;
    /**
     * Country of the latest load; onDataLoaded drops results for any other country.
     */
    private String currentLocal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_albums_chart);

        // Without a category there is no title or starting country, so the screen closes before
        // views are bound.
        this.category = (TChartCategory) getIntent().getSerializableExtra("chartCategory");
        if (this.category == null) {
            finish();
            return;
        }

        initViews();

        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        toolbar.inflateMenu(R.menu.menu_charts);
        toolbar.setOnMenuItemClickListener(this::onMenuItemClick);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Starts as true, so the title is blanked once on the first offset that is not fully
            // collapsed. After that it changes only when the collapsed state flips.
            boolean wasCollapsed = true;
            // -1 means not yet measured; the first callback caches the scroll range.
            int totalScrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                if (totalScrollRange == -1) {
                    totalScrollRange = appBarLayout.getTotalScrollRange();
                }
                // Show the title only when the app bar is fully collapsed
                if (totalScrollRange + offset == 0) {
                    // When the bar is fully collapsed, the title comes from the category, for
                    // example offset -300 with a range of 300.
                    collapsingToolbar.setTitle(category.getTitle());
                    wasCollapsed = true;
                } else if (wasCollapsed) {
                    collapsingToolbar.setTitle(" ");
                    wasCollapsed = false;
                }
            }
        });

        // A vertical linear list, so albums are shown one per row.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        ((LinearLayoutManager) layoutManager).setOrientation(RecyclerView.VERTICAL);
        adapter = new AlbumChartAdapter(this, new ArrayList<>());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        headerView.setOnMainColorChangedListener(this::onMainColorChanged);
        // The header shows the starting category before any load. switchLocal and onLoadCompleted
        // update it after each successful load.
        headerView.updateInfo(category);

        // Loads the starting country, whose failure is the one case that closes the screen.
        reloadAlbums(category.local);
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recycler_view);
        loadingContainer = findViewById(R.id.loading_layout);
        headerView = findViewById(R.id.header_view);
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        toolbar = findViewById(R.id.toolbar);
        appBarLayout = findViewById(R.id.appbar);
    }

    private void hideLoading() {
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.GONE);
        }
    }

    private void onDataLoaded(ChartsDataInfo dataInfo, String local) {
        // Returns when the views were never bound, or when a later pick started a newer load.
        if (recyclerView == null || !local.equals(currentLocal)) {
            return;
        }

        if (dataInfo == null || CollectionUtils.isEmpty(dataInfo.items)) {
            ToastUtils.makeText(Framework.getContext(), R.string.app_data_error).show();
            // The screen closes only if the starting country failed. A failed picked country keeps
            // the previous list, and the loading view is hidden on this path too.
            hideLoading();
            if (local.equals(category.local)) {
                finish();
            }
            return;
        }

        // On success, the list, the header's country and the loaded chart details are all updated
        // before the spinner hides.
        adapter.updateAlbums(dataInfo.items);
        headerView.switchLocal(local);
        headerView.onLoadCompleted(dataInfo);
        hideLoading();
    }

    private void loadData(String local) {
        // The chart type here is always album, whatever category.chartType holds.
        ChartsDataInfo dataInfo = ChartEntityFactory.create("album").loadChartData(local, null);
        ThreadUtils.runOnUiThread(() -> onDataLoaded(dataInfo, local));
    }

    private void onNavigationClick(View view) {
        finish();
    }

    private boolean onMenuItemClick(MenuItem menuItem) {
        openCountryPicker();
        return true;
    }

    private void onMainColorChanged(int color, Bitmap primaryBitmap) {
        // Tints the header with a top gradient built from the color it reports.
        headerView.setBackground(PaletteUtils.createTopGradient(color));
    }

    private void onCountryPicked(int requestCode, int resultCode, Intent data) {
        // A cancelled picker keeps the current list. On OK, the countryCode extra starts a reload.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        String local = data.getStringExtra("countryCode");
        reloadAlbums(local);
    }

    private void reloadAlbums(String local) {
        // Set before the task starts, so results still in flight from earlier requests fail the
        // country check.
        currentLocal = local;
        showLoading();
        // The header is switched to the new country only once the load succeeds.
        TaskExecutor.execute(() -> loadData(local), true);
    }

    private void showLoading() {
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.VISIBLE);
        }
    }

    private void openCountryPicker() {
        Intent intent = new Intent(this, ChartsCountryActivity.class);
        // The picker receives a copy of this screen's extras, including the category.
        intent.putExtras(getIntent());
        startForResult(intent, this::onCountryPicked);
    }

    /**
     * The base activity is told: no custom layout, a transparent status bar, and a status bar
     * style that is not light.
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

    @Override
    protected void onDestroy() {
        // Both are null when onCreate finished early because the category was missing, so the
        // check skips the detach call in that case.
        if (adapter != null && recyclerView != null) {
            adapter.onDetachedFromRecyclerView(recyclerView);
        }
        super.onDestroy();
    }
}
