/*
 * Shows the available subtitle languages as a horizontal scrolling list. update hands the
 * subtitles and the selection listener to the adapter together, so the adapter always gets the
 * listener that belongs to the list it shows.
 */
package com.galvalia.app.youtube.music.ui.view;

import res.LayoutIds;
import res.ResourceIds;

import adapter.SubtitleLanguageAdapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTSubtitle;

import java.util.List;

public class YTSubtitleLanguageView extends LinearLayout {

    private RecyclerView mRecyclerView;
    private SubtitleLanguageAdapter mAdapter;

    public YTSubtitleLanguageView(Context context) {
        this(context, null);
    }

    public YTSubtitleLanguageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with attachToRoot true, so the layout's views become children of this
        // LinearLayout and bindView can find them on this view.
        LayoutInflater.from(context).inflate(LayoutIds.subtitleLanguageView, this, true);
        bindView(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Horizontal orientation lays the language items out in one row.
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new SubtitleLanguageAdapter(getContext());
        mRecyclerView.setAdapter(mAdapter);
    }

    private void bindView(View view) {
        mRecyclerView = view.findViewById(ResourceIds.subtitleRecyclerView);
    }

    public void update(List<YTSubtitle> subtitles, SubtitleLanguageAdapter.OnLanguageSelectedListener listener) {
        // Each call replaces the adapter's items and listener with the ones given.
        mAdapter.setItems(subtitles, listener);
    }
}
