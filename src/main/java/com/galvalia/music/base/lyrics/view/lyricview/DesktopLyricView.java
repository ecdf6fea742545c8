package com.galvalia.music.base.lyrics.view.lyricview;

import android.content.Context;
import android.util.AttributeSet;

import com.galvalia.music.base.lyrics.view.LrcView;

/**
 * The lyric line of the floating lyrics window.
 */
public class DesktopLyricView extends LrcView {

    public DesktopLyricView(Context context) {
        super(context);
    }

    public DesktopLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
