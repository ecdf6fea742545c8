/*
 * Shows a dismissible tip banner inflated from a layout. It is visible only when the framework
 * config is not in fake status, YTMApiParams reports available, and the stored guide flag
 * "key_show_spotify_tip" (default true) is still true. Tapping the banner or its close view hides
 * it and writes the flag false, so later instances start hidden.
 */
package com.galvalia.music.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.galvalia.app.youtube.api.model.YTMApiParams;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.SharePreferenceManager;

import app.resources.LayoutIds;
import resources.ViewIds;

public class SpotifyTipView extends LinearLayout implements View.OnClickListener {

    public SpotifyTipView(Context context) {
        this(context, null);
    }

    public SpotifyTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds.layoutSpotifyTip, this);

        findViewById(ViewIds.closeView).setOnClickListener(this);
        setOnClickListener(this);

        setVisibility((!Framework.getConfig().isFakeStatus() && YTMApiParams.get().isAvailable()
                && SharePreferenceManager.showGuide("key_show_spotify_tip", true))
                ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        setVisibility(View.GONE);
        SharePreferenceManager.markGuide("key_show_spotify_tip", false);
    }
}
