/*
 * A playing bar for sub-activities: reporting true from isInSubActivity makes an activity resume
 * hide it unless the player is playing.
 */
package com.galvalia.music.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class VideoSubPlayingBarView extends VideoPlayingBarView {
    public VideoSubPlayingBarView(Context context) {
        this(context, null);
    }

    public VideoSubPlayingBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isInSubActivity() {
        return true;
    }
}
