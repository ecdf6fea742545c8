/*
 * Light version of the playing bar, which supplies its own layout through getLayout and gives the
 * shadow view a very faint black gradient background.
 */
package com.galvalia.music.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dalmelia.lib.uitls.DrawableUtils;

import app.resources.LayoutIds;
import resources.ViewIds;

public class MusicPlayingBarLightView extends MusicPlayingBarView {

    private View shadowView;

    public MusicPlayingBarLightView(Context context) {
        this(context, null);
    }

    public MusicPlayingBarLightView(Context context, AttributeSet attrs) {
        super(context, attrs);

        bindView(this);

        // 0x06000000 is black at alpha 6 out of 255, so the shadow is barely visible.
        shadowView.setBackground(DrawableUtils.createGradient(0x06000000, 1, 80));
    }

    private void bindView(View rootView) {
        shadowView = rootView.findViewById(ViewIds.shadow_view);
    }

    @Override
    protected int getLayout() {
        return LayoutIds.music_playing_bar_light_view;
    }
}
