/*
 * Shows image media formats as a three-column vertical grid and passes resolution picks from its
 * adapter to a listener set by the caller. init must run before setOnResolutionSelectListener,
 * because the listener is handed to the adapter that init creates.
 */
package com.torlabex.fb.download.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlabex.download.engine.model.MediaFormat;

import h6.MediaFormatAdapter;

import java.util.List;

public class ImageMediaFormatSelectView extends RecyclerView {
    private MediaFormatAdapter mAdapter;

    public ImageMediaFormatSelectView(Context context) {
        this(context, null);
    }

    public ImageMediaFormatSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call replaces both the layout manager and the adapter, so a listener set earlier is
     * dropped and must be set again.
     */
    public void init(List<MediaFormat> mediaFormatList) {
        setLayoutManager(new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false));
        mAdapter = new MediaFormatAdapter(mediaFormatList);
        setAdapter(mAdapter);
    }

    public void setOnResolutionSelectListener(MediaFormatAdapter.OnResolutionSelectListener listener) {
        mAdapter.setOnResolutionSelectListener(listener);
    }
}
