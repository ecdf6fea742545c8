package com.torlabex.fb.download.ui.view.modeview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.torlabex.download.engine.model.SourceInfo;

/** A view that offers download modes; its listener hears the media the user picks. */
public abstract class AbsModeView extends FrameLayout {
    public interface OnModeSelectListener {
        void onModeSelect(SourceInfo.MediaItem mediaItem);
    }

    public AbsModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
