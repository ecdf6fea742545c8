/*
 * A sub-activity playing bar that differs from its parent only by inflating the dark layout
 * variant, inheriting all playback and lifecycle behavior.
 */
package com.galvalia.music.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import app.resources.LayoutIds;

public class VideoSubPlayingBarDarkView extends VideoSubPlayingBarView {
    public VideoSubPlayingBarDarkView(Context context) {
        super(context);
    }

    public VideoSubPlayingBarDarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayout() {
        return LayoutIds.videoSubPlayingBarDark;
    }
}
