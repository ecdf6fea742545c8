/*
 * A playing bar that inherits all behaviour from MusicPlayingBarView and only supplies its own
 * layout resource through getLayout.
 */
package com.galvalia.music.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import app.resources.LayoutIds;

public class MusicSubPlayingBarView extends MusicPlayingBarView {

    public MusicSubPlayingBarView(Context context) {
        super(context);
    }

    public MusicSubPlayingBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayout() {
        return LayoutIds.musicSubPlayingBar;
    }

}
