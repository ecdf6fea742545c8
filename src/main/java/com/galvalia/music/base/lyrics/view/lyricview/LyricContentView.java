package com.galvalia.music.base.lyrics.view.lyricview;

import android.content.Context;
import android.util.AttributeSet;

import com.galvalia.music.base.lyrics.view.LrcView;

/**
 * The lyric panel of the now-playing and lock screens.
 */
public class LyricContentView extends LrcView {

    public LyricContentView(Context context) {
        super(context);
    }

    public LyricContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
