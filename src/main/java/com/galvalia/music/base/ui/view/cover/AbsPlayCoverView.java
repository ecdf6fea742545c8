package com.galvalia.music.base.ui.view.cover;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A cover style of the now-playing screen. The pager tells it when its page shows or goes away.
 */
public abstract class AbsPlayCoverView extends FrameLayout {

    public AbsPlayCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract ImageView getTargetImageView();

    public void onShow() {
    }

    public void onDismiss() {
    }
}
