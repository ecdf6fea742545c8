/*
 * Wraps an inner lyric content view inflated from a layout, and reads an optional draggable
 * attribute for it. The inner view is attached to the current song once at construction and again
 * on each monitor callback while this wrapper is attached. The public getters and setters pass
 * straight through to the inner view, so they reflect whatever song it last received.
 */
package com.galvalia.music.base.lyrics.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.galvalia.music.base.lyrics.Metadata;
import com.galvalia.music.base.lyrics.view.lyricview.SubPLyricContentView;
import com.torlabex.download.engine.lyric.Lyric;

import app.lyrics.desktop.MediaMetadataMonitor;
import app.resources.LayoutIds;
import app.resources.StyleableAttrs;
import resources.ViewIds;

/**
 * 全面歌词显示封装类
 */
public class FullLyricView extends LinearLayout implements MediaMetadataMonitor.MetadataListener {

    private SubPLyricContentView mLyricView;

    public FullLyricView(Context context) {
        this(context, null);
    }

    public FullLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(LayoutIds.fullLyricLayout, this);
        // The inner lyric view shares this view's id in the lock screen's layout, so it is looked
        // up below the inflated root rather than from this view, which would find itself.
        bindView(getChildAt(0));

        TypedArray ta = getContext().obtainStyledAttributes(attrs, StyleableAttrs.lyricViewAttrs);
        // Draggable defaults to false, and only true is forwarded, so the inner view otherwise
        // keeps its own default.
        boolean draggable = ta.getBoolean(StyleableAttrs.draggableAttr, false);
        if (draggable) {
            mLyricView.setDraggable(true);
        }
        // Recycling must follow the last read from ta, because a recycled array cannot be read
        // again.
        ta.recycle();

        attachMetadata(MediaMetadataMonitor.getInstance().getCurrentMetadata());
    }

    private void attachMetadata(Metadata metadata) {
        // Null metadata is skipped, so the inner view keeps showing the last song instead of being
        // cleared.
        if (metadata == null) {
            return;
        }

        mLyricView.attachMetadata(metadata);
    }

    private void bindView(View view) {
        mLyricView = view.findViewById(ViewIds.lyricView);
    }

    public Metadata getCurrentMetadata() {
        return mLyricView.getAttachMetadata();
    }

    public Lyric getLyric() {
        return mLyricView.getLyric();
    }

    public void setAdjustTime(long time) {
        mLyricView.setAdjustTime(time);
    }

    /**
     * 支持搜索功能
     */
    public void supportSearch(boolean supported) {
        mLyricView.supportSearch(supported);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        MediaMetadataMonitor.getInstance().addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        MediaMetadataMonitor.getInstance().removeListener(this);
    }

    @Override
    public void onMetadataChanged(Metadata metadata, boolean isMetadataChanged, boolean isStatusChanged) {
        // The change flags are ignored; every callback re-attaches, even a play-state-only change.
        attachMetadata(metadata);
    }
}
