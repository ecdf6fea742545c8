/*
 * Shows every playlist group handed over through ObjectCache under "playlistGroupData" in a
 * two-column grouped grid, and takes the title from the first group. The list is read only with
 * removeCachedObject, so the caller must store it there before starting this activity.
 */
package com.galvalia.music.base.ui;

import app.ui.adapter.YtmPlaylistGroupAdapter;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import app.base.ToolbarBaseActivity;
import app.resources.LayoutIds;
import resources.ViewIds;

import com.galvalia.app.youtube.api.model.YTMPlaylistGroup;
import com.donkingliang.groupedadapter.layoutmanger.GroupedGridLayoutManager;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.whatsapp.sticker.util.ObjectCache;

import java.util.List;

public class YTMGroupPlaylistAllDataActivity extends ToolbarBaseActivity {
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.ytmGroupPlaylistAllData);
        List<YTMPlaylistGroup> allGroupData = (List<YTMPlaylistGroup>) ObjectCache.removeCachedObject("playlistGroupData");
        // A null or empty list closes the screen, which also guarantees that get(0) below has an
        // element to read.
        if(CollectionUtils.isEmpty(allGroupData)) {
            finish();
            return;
        }
        initViews();
        setTitleText(allGroupData.get(0).title);
        YtmPlaylistGroupAdapter adapter = new YtmPlaylistGroupAdapter(getContext(), allGroupData);
        GroupedGridLayoutManager gridLayoutManager = new GroupedGridLayoutManager(getContext(), 2, adapter);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void initViews() {
        recyclerView = findViewById(ViewIds.recyclerView);
    }
}
