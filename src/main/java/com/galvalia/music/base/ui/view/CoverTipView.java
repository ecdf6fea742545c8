/*
 * Shows a tip overlay whose visibility comes from a stored guide flag, which defaults to showing.
 * Tapping the overlay or its dismiss view hides it and stores false, so later instances start
 * hidden.
 */
package com.galvalia.music.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dalmelia.lib.uitls.SharePreferenceManager;

import app.resources.LayoutIds;
import resources.ViewIds;

public class CoverTipView extends LinearLayout implements View.OnClickListener {

    public CoverTipView(Context context) {
        this(context, null);
    }

    public CoverTipView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(LayoutIds.coverTip, this);
        findViewById(ViewIds.dismissView).setOnClickListener(this);
        setOnClickListener(this);

        // Read once, at construction, so a change made elsewhere only takes effect for views
        // created afterwards.
        boolean show = SharePreferenceManager.showGuide("key_show_cover_tip", true);
        setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        setVisibility(GONE);
        SharePreferenceManager.markGuide("key_show_cover_tip", false);
    }
}
