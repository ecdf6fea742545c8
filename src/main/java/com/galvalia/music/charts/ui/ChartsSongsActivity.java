/*
 * Shows one chart's songs below a collapsing header, with a toolbar menu to change the country.
 * The TChartCategory from the "chartCategory" extra picks the adapter and the ChartEntity through
 * its chartType. switchCountry records the wanted locale in currentLocal, shows the loading view,
 * updates the header and starts a load in a TaskExecutor task. When the result reaches the UI
 * thread, it is dropped unless its locale still equals currentLocal. The menu opens
 * ChartsCountryActivity, and a "countryCode" in its OK result starts a new switchCountry. An empty
 * result shows a toast and, while the activity is alive, a LoadFailedDialog.
 */
package com.galvalia.music.charts.ui;

import app.base.ToolbarBaseActivity;
import app.chart.ui.ChartListAdapter;
import app.chart.ui.RankedTrackAdapter;
import app.chart.ui.TrackChartAdapter;
import app.dialog.LoadFailedDialog;
import toast.ToastUtils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.galvalia.music.base.util.PaletteUtils;
import com.galvalia.music.charts.entity.ChartEntity;
import com.galvalia.music.charts.entity.ChartEntityFactory;
import com.galvalia.music.charts.model.ChartsDataInfo;
import com.galvalia.music.charts.model.TChartCategory;
import com.galvalia.music.charts.ui.view.ChartSongsHeaderView;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;

import java.util.ArrayList;

public class ChartsSongsActivity extends ToolbarBaseActivity {
    private ChartListAdapter adapter;
    private RecyclerViewForEmpty recyclerView;
    private ViewGroup loadingView;
    private ChartSongsHeaderView headerView;
    private TChartCategory category;
    /**
     * The locale of the latest switchCountry call. If the user picks "us" and then "de" before
     * "us" returns, the "us" result is thrown away.
     */
    private String currentLocal;
    private CollapsingToolbarLayout collapsingToolbar;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R2.LayoutIds.activity_charts_songs);
        category = (TChartCategory) getIntent().getSerializableExtra("chartCategory");
        if (category == null) {
            finish();
            return;
        }

        initViews();
        toolbar.setNavigationOnClickListener(this::onBackClicked);
        toolbar.inflateMenu(R2.MenuIds.charts_songs_menu);
        toolbar.setOnMenuItemClickListener(this::onMenuItemClicked);

        // Show the title only while the app bar is fully collapsed
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean showTitle = true;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The scroll range is cached at the first callback. The title appears only when
                // offset plus range is 0, which means the bar is fully collapsed.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbar.setTitle(category.getTitle());
                    showTitle = true;
                } else if (showTitle) {
                    collapsingToolbar.setTitle(" ");
                    showTitle = false;
                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // Every chart type uses RankedTrackAdapter except "music_videos", which uses
        // TrackChartAdapter. chartType must not be null, or equals throws.
        adapter = new RankedTrackAdapter(this, new ArrayList<>());
        if (category.chartType.equals("music_videos")) {
            adapter = new TrackChartAdapter(this, new ArrayList<>());
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        headerView.setOnMainColorChangedListener(this::onMainColorChanged);
        // The category is attached before the first switchCountry, so the switchLocal call that
        // follows acts on a header that is already set up.
        headerView.attach(category);

        // The first load uses the category's own locale; later loads use the picked country code.
        switchCountry(category.local);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.onDetachedFromRecyclerView(recyclerView);
        }
    }

    @Override
    protected boolean isFitsSystemWindows() {
        return false;
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    private void initViews() {
        recyclerView = findViewById(R2.ViewIds.recycler_view);
        loadingView = findViewById(R2.ViewIds.loading_view);
        headerView = findViewById(R2.ViewIds.header_view);
        collapsingToolbar = findViewById(R2.ViewIds.collapsing_toolbar);
        toolbar = findViewById(R2.ViewIds.toolbar);
        appBarLayout = findViewById(R2.ViewIds.app_bar);
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Only called for results whose locale is still current. The loading view is hidden before the
     * empty check, so the error path also removes it.
     */
    private void onSongsLoaded(ChartsDataInfo data) {
        if (recyclerView == null) {
            return;
        }
        hideLoading();
        if (data == null || CollectionUtils.isEmpty(data.items)) {
            showError();
            return;
        }

        adapter.updateItems(data.items);
        // The header gets the chart type and the full result only after the list has been updated.
        headerView.onLoadSongsCompleted(category.chartType, data);
        hideLoading();
    }

    private void loadSongs(String local) {
        ChartEntity chartLoader = ChartEntityFactory.create(category.chartType);
        // Unlike the genre screen, no extra Bundle is passed; only the locale picks the data.
        ChartsDataInfo data = chartLoader.loadChartData(local, null);

        ThreadUtils.runOnUiThread(() -> {
            // The check runs on the UI thread, where switchCountry also writes currentLocal, so it
            // compares against the latest switch. TextUtils.equals treats two nulls as equal.
            if (!TextUtils.equals(local, currentLocal)) {
                return;
            }
            onSongsLoaded(data);
        });
    }

    private void onBackClicked(View v) {
        finish();
    }

    /**
     * Every menu item opens the country picker, and the click is always reported as handled.
     */
    private boolean onMenuItemClicked(MenuItem item) {
        openCountryPicker();
        return true;
    }

    private void onMainColorChanged(int color, Bitmap bitmap) {
        Drawable background = PaletteUtils.createTopGradient(color);
        headerView.setBackground(background);
    }

    /**
     * Results other than RESULT_OK are ignored. An OK result must carry a data Intent, whose
     * "countryCode" is read without a null check.
     */
    private void onCountryResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switchCountry(data.getStringExtra("countryCode"));
    }

    /**
     * The field is written before the task starts, so any result still in flight for an older
     * locale fails the check in loadSongs.
     */
    private void switchCountry(String code) {
        currentLocal = code;
        showLoading();
        headerView.switchLocal(code);

        TaskExecutor.execute(() -> loadSongs(code), true);
    }

    private void showError() {
        ToastUtils.makeText(Framework.getContext(), R2.StringIds.charts_load_failed)
                .show();
        // The toast is always shown, but the dialog is created only while the activity is still
        // alive.
        if (ThreadUtils.isActivityAlive(this)) {
            new LoadFailedDialog(this)
                    .show();
        }
    }

    private void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void openCountryPicker() {
        Intent intent = new Intent(this, ChartsCountryActivity.class);
        // All extras of this screen, "chartCategory" among them, are copied into the picker's
        // Intent.
        intent.putExtras(getIntent());
        startForResult(intent, (requestCode, resultCode, data) -> onCountryResult(requestCode, resultCode, data));
    }
}
