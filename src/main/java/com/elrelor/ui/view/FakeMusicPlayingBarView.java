/*
 * Overrides restoreFromLastPlayItem to always return true and otherwise relies entirely on
 * MusicPlayingBarView, passing both constructor forms straight through.
 */
package com.elrelor.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.galvalia.music.base.ui.view.MusicPlayingBarView;

public class FakeMusicPlayingBarView extends MusicPlayingBarView {
    public FakeMusicPlayingBarView(Context context) {
        super(context);
    }

    public FakeMusicPlayingBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean restoreFromLastPlayItem() {
        return true;
    }
}
