/*
 * A vertical list that is itself the RecyclerView, with a SongListAdapter created once at
 * construction. update replaces the adapter's data, and detaching from the window runs the
 * adapter's detach handling.
 */
package com.galvalia.app.youtube.music.ui.view;

import adapter.SongListAdapter;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTMItem;

import java.util.ArrayList;
import java.util.List;

public class YTMSongGroupView extends RecyclerView {

    private SongListAdapter mAdapter;

    public YTMSongGroupView(Context context) {
        this(context, null);
    }

    public YTMSongGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Items run top to bottom, not reversed.
        setLayoutManager(new LinearLayoutManager(getContext(), VERTICAL, false));
        mAdapter = new SongListAdapter(getContext(), new ArrayList<>());
        setAdapter(mAdapter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAdapter != null) {
            // This view is passed in because it is the RecyclerView the adapter is attached to.
            mAdapter.onDetachedFromRecyclerView(this);
        }
    }

    public void update(List<YTMItem> data) {
        mAdapter.setData(data);
    }
}
