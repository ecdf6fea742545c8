/*
 * Shows a two-column grid of the radio entries passed in the "data" extra, titled from the "title"
 * extra.
 */
package com.torlabex.music.ui;

import app.music.adapter.RadioAdapter;
import app.base.ToolbarBaseActivity;

import android.os.Bundle;

import com.google.android.gms.common.util.CollectionUtils;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;
import com.dalmelia.lib.widget.VGridLayoutManager;

import java.util.List;

public class DeezerRadioListActivity extends ToolbarBaseActivity {
    private RecyclerViewForEmpty recyclerView;
    private RadioAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(res.AppLayouts.activity_deezer_radio_list);
        initViews();
        setTitle(getIntent().getStringExtra("title"));
        List radioList = (List) getIntent().getSerializableExtra("data");
        // CollectionUtils.isEmpty is true for null as well as for an empty list, so a missing
        // extra also closes the screen before any adapter is built.
        if (CollectionUtils.isEmpty(radioList)) {
            finish();
            return;
        }
        VGridLayoutManager layoutManager = new VGridLayoutManager(getContext(), 2);
        adapter = new RadioAdapter(getContext(), radioList);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void initViews() {
        recyclerView = findViewById(res.AppIds.recycler_view);
    }
}
