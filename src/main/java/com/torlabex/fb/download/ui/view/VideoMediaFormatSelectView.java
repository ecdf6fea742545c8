/*
 * Shows video media formats in a three-column grid and exposes the adapter's selected item and its
 * mode-selection listener. While attached to a window, it listens for the local broadcast
 * com.torlabex.action.video.attr.changed and passes any positive file size for a url to the
 * adapter, so sizes learned later show up in the grid. init must run before getSelectItem,
 * setOnSelectListener or any such broadcast, because each of them uses the adapter that init
 * creates.
 */
package com.torlabex.fb.download.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlabex.download.engine.model.MediaFormat;
import com.torlabex.download.engine.model.SourceInfo;
import com.torlabex.fb.download.ui.view.modeview.AbsModeView;
import com.torlabex.whatsapp.sticker.base.Framework;

import h6.VideoMediaFormatAdapter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

public class VideoMediaFormatSelectView extends RecyclerView {
    private VideoMediaFormatAdapter mAdapter;
    private AttrChangedReceiver mAttrChangedReceiver;

    public VideoMediaFormatSelectView(Context context) {
        this(context, null);
    }

    public VideoMediaFormatSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SourceInfo.MediaItem getSelectItem() {
        return mAdapter.getSelectedItem();
    }

    /**
     * hasWatermarkFile is handed to the adapter. Each call builds a new adapter, dropping the
     * previous selection and listener.
     */
    public void init(List<MediaFormat> mediaFormatList, boolean hasWatermarkFile) {
        setLayoutManager(new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false));
        mAdapter = new VideoMediaFormatAdapter(mediaFormatList, hasWatermarkFile);
        setAdapter(mAdapter);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // A new receiver is registered with the application-wide LocalBroadcastManager on each
        // attach, and onDetachedFromWindow unregisters it, so attach and detach must come in
        // pairs.
        mAttrChangedReceiver = new AttrChangedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.torlabex.action.video.attr.changed");
        LocalBroadcastManager.getInstance(Framework.getContext()).registerReceiver(mAttrChangedReceiver, filter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        LocalBroadcastManager.getInstance(Framework.getContext()).unregisterReceiver(mAttrChangedReceiver);
        mAttrChangedReceiver = null;
    }

    public void setOnSelectListener(AbsModeView.OnModeSelectListener listener) {
        mAdapter.setOnModeSelectListener(listener);
    }

    private class AttrChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String videoUrl = intent.getStringExtra("url");
            // A missing size reads as 0 and is ignored, as is a negative one, so the displayed
            // size only changes for a real value.
            long fileSize = intent.getLongExtra("size", 0);
            if (fileSize > 0) {
                mAdapter.updateFileSize(videoUrl, fileSize);
            }
        }
    }
}
