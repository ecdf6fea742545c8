/*
 * A YTMusicPanelView variant that reports itself as a video panel and keeps a black background,
 * set in the attribute constructor and set again after every main-color change, replacing whatever
 * the parent applied there.
 */
package com.galvalia.app.youtube.music.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

public class VideoPanelView extends YTMusicPanelView {

    public VideoPanelView(Context context) {
        super(context);
    }

    public VideoPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        rootView.setBackground(new ColorDrawable(getResources().getColor(android.R.color.black)));
    }

    @Override
    protected boolean isVideoPanel() {
        return true;
    }

    @Override
    public void onMainColorChanged(int color, Bitmap bitmap) {
        super.onMainColorChanged(color, bitmap);

        rootView.setBackground(new ColorDrawable(getResources().getColor(android.R.color.black)));
    }

}
