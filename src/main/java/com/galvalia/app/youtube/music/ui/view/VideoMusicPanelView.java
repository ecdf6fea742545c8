/*
 * Marks this panel as the video variant by overriding isVideoPanel to return true; both
 * constructors pass straight through to YTMusicPanelView.
 */
package com.galvalia.app.youtube.music.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class VideoMusicPanelView extends YTMusicPanelView {

    public VideoMusicPanelView(Context context) {
        super(context);
    }

    public VideoMusicPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isVideoPanel() {
        return true;
    }
}
