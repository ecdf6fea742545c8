package com.galvalia.music.base.lyrics.view.lyricview;

import android.content.Context;
import android.util.AttributeSet;

import com.galvalia.music.base.lyrics.view.LrcView;

/**
 * The lyric panel of the full-screen and recognition screens.
 */
public class SubPLyricContentView extends LrcView {

    public SubPLyricContentView(Context context) {
        super(context);
    }

    public SubPLyricContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
