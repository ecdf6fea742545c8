/*
 * Shows a two-column grid of genre charts taken from the launching Intent. If the "data" extra is
 * missing or empty, the screen closes before any view is found or configured.
 */
package com.galvalia.music.charts.ui;

import app.base.ToolbarBaseActivity;
import app.chart.ui.GenreChartAdapter;

import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;

import com.google.android.gms.common.util.CollectionUtils;
import com.dalmelia.lib.widget.GridSpacingItemDecoration;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;
import com.dalmelia.lib.widget.VGridLayoutManager;

import java.util.List;

public class ChartsGenreListActivity extends ToolbarBaseActivity {

    private GenreChartAdapter adapter;
    private RecyclerViewForEmpty recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R2.LayoutIds.activity_charts_genre_list);
        setTitle(R2.StringIds.charts_genre_title);

        // The extra must be a Serializable List. It is cast without a type check and given to
        // GenreChartAdapter as it is.
        List items = (List) getIntent().getSerializableExtra("data");
        // On the early return, initViews never runs, so recyclerView stays null.
        if ( CollectionUtils.isEmpty(items) ) {
            finish();
            return;
        }

        initViews();
        GridLayoutManager layoutManager = new VGridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        // The spacing of 8 is split over the two columns, the same as the span count above.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(layoutManager.getSpanCount(), 8));

        adapter = new GenreChartAdapter(getContext(), items);
        recyclerView.setAdapter(adapter);
    }

    private void initViews() {
        recyclerView = findViewById(R2.ViewIds.recycler_view);
    }
}
