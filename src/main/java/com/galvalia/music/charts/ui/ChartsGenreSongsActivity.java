/*
 * Shows the ranked songs of a single genre chart below a collapsing header. The TGenreCategory
 * from the "chartCategory" extra fills the header and supplies the genre id and locale for
 * loading. The songs are loaded once, in a task given to TaskExecutor, through the "genre"
 * ChartEntity. The result is posted back to the UI thread, where a missing or empty chart shows a
 * toast and closes the screen. The header's main colour drives a gradient behind it, and the
 * collapsed app bar shows the category title.
 */
package com.galvalia.music.charts.ui;

import app.base.ToolbarBaseActivity;
import app.chart.ui.RankedTrackAdapter;
import toast.ToastUtils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.galvalia.music.base.util.PaletteUtils;
import com.galvalia.music.charts.entity.ChartEntity;
import com.galvalia.music.charts.entity.ChartEntityFactory;
import com.galvalia.music.charts.model.ChartsDataInfo;
import com.galvalia.music.charts.model.TGenreCategory;
import com.galvalia.music.charts.ui.view.ChartGenreHeaderView;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;

import java.util.ArrayList;

public class ChartsGenreSongsActivity extends ToolbarBaseActivity {

    private RankedTrackAdapter adapter;
    private RecyclerViewForEmpty recyclerView;
    private ViewGroup loadingView;
    private ChartGenreHeaderView headerView;
    /**
     * Set once in onCreate from the Intent; a null value closes the screen at once. Both the title
     * listener and loadSongs read it afterwards.
     */
    private TGenreCategory category;
    private CollapsingToolbarLayout collapsingToolbar;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R2.LayoutIds.activity_charts_genre_songs);
        // A missing extra gives null. An extra stored with another type makes this cast throw
        // ClassCastException.
        category = (TGenreCategory) getIntent().getSerializableExtra("chartCategory");
        if (category == null) {
            finish();
            return;
        }

        initViews();
        toolbar.setNavigationOnClickListener(this::onBackClicked);

        // Show the title only while the app bar is fully collapsed
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Starts as true, so the first offset that is not fully collapsed blanks the title
            // once.
            boolean showTitle = true;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The scroll range is cached at the first callback. A range that changes later is
                // not noticed.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // The offset is 0 when the bar is expanded and minus the total range when it is
                // fully collapsed. With a range of 300, an offset of -300 sums to 0 and shows the
                // title, while -120 blanks it.
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbar.setTitle(category.getTitle());
                    showTitle = true;
                } else if (showTitle) {
                    // The guard makes the title get blanked only once on each move away from the
                    // collapsed state, not on every scroll step.
                    collapsingToolbar.setTitle(" ");
                    showTitle = false;
                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // The adapter starts empty. onSongsLoaded fills it once the load finishes.
        adapter = new RankedTrackAdapter(this, new ArrayList<>());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The colour listener is registered before updateInfo, so a colour reported while the
        // header is being filled still reaches onMainColorChanged.
        headerView.setOnMainColorChangedListener(this::onMainColorChanged);
        headerView.updateInfo(category);

        startLoading();
    }

    @Override
    protected void onDestroy() {
        // The null checks cover the early finish on a missing category, where initViews never ran.
        if (adapter != null && recyclerView != null) {
            adapter.onDetachedFromRecyclerView(recyclerView);
        }
        super.onDestroy();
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
     * Runs on the UI thread, posted by loadSongs.
     */
    private void onSongsLoaded(ChartsDataInfo data) {
        // A result that arrives after the views are gone is ignored.
        if (recyclerView == null) {
            return;
        }
        // No data or an empty chart counts as a failure: a toast is shown and the screen closes.
        if (data == null || CollectionUtils.isEmpty(data.items)) {
            ToastUtils.makeText(Framework.getContext(), R2.StringIds.charts_load_failed)
                    .show();
            finish();
            return;
        }
        // On success the list is filled, and only then is the loading view hidden.
        adapter.updateItems(data.items);
        hideLoading();
    }

    private void loadSongs() {
        // The genre loader takes the genre id in a Bundle under "genreId" and the category's
        // locale as a separate argument.
        ChartEntity chartLoader = ChartEntityFactory.create("genre");
        Bundle bundle = new Bundle();
        bundle.putString("genreId", category.genreId);
        // This call runs inside the task started by startLoading. Views are touched only after the
        // hop to the UI thread below.
        ChartsDataInfo data = chartLoader.loadChartData(category.local, bundle);

        ThreadUtils.runOnUiThread(() -> {
            onSongsLoaded(data);
        });
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void onMainColorChanged(int color, Bitmap bitmap) {
        // Only the colour is used to build the gradient; the bitmap is ignored.
        Drawable background = PaletteUtils.createTopGradient(color);
        headerView.setBackground(background);
    }

    private void startLoading() {
        // The loading view is shown before the task starts, so it stays visible until
        // onSongsLoaded hides it or the screen closes.
        showLoading();
        TaskExecutor.execute(this::loadSongs, true);
    }

    private void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }
}
