/*
 * Horizontal strip of share targets, whose items are loaded from MusicShareUtil once, at
 * construction. Text color and the share listener are only forwarded to the adapter, so they can
 * be set at any time after construction.
 */
package com.galvalia.music.base.ui.view;

import app.ui.adapter.ShareAdapter;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.music.base.util.MusicShareUtil;

public class LyricShareItemSelectView extends RecyclerView {
    private ShareAdapter mAdapter;

    public LyricShareItemSelectView(Context context) {
        this(context, null);
    }

    public LyricShareItemSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(manager);
        mAdapter = new ShareAdapter(getContext());
        // The item list is fixed here; nothing in this class loads it again.
        mAdapter.setShareItems(MusicShareUtil.getShareItems(getContext()));
        setAdapter(mAdapter);
    }

    public void changeTextColor(int color) {
        mAdapter.setTextColor(color);
    }

    public void setOnShareListener(ShareAdapter.OnShareListener listener) {
        mAdapter.setListener(listener);
    }
}
