/*
 * Lists music video items in a vertical RecyclerView through YtmItemAdapter. The items come from
 * ObjectCache under "musicVideoItems" rather than from the intent, so the caller must cache them
 * before launching. The title is set from the musicVideos string before the cache is checked.
 */
package com.galvalia.music.base.ui;

import app.ui.adapter.YtmItemAdapter;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.ToolbarBaseActivity;
import app.resources.LayoutIds;
import app.resources.StringIds;
import resources.ViewIds;

import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.whatsapp.sticker.util.ObjectCache;

import java.util.List;

public class YTMMusicVideosActivity extends ToolbarBaseActivity {
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.ytmMusicVideos);
        setTitleText(getString(StringIds.musicVideos));
        List musicVideoItems = (List) ObjectCache.removeCachedObject("musicVideoItems");
        // Null or empty input closes the screen before views are bound, so the adapter never gets
        // an empty list from here.
        if(CollectionUtils.isEmpty(musicVideoItems)) {
            finish();
            return;
        }
        initViews();
        YtmItemAdapter ytmItemAdapter = new YtmItemAdapter(getContext(), musicVideoItems);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(ytmItemAdapter);
    }

    private void initViews() {
        recyclerView = findViewById(ViewIds.recyclerView);
    }
}
