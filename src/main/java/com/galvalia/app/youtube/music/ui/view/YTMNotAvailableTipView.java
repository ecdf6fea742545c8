/*
 * Shows a dismissible tip. A tap on the tip or its cancel button hides it and clears a static flag
 * shared by all instances. Instances created afterwards start `GONE`; ones already showing stay
 * visible until tapped.
 */
package com.galvalia.app.youtube.music.ui.view;

import res.LayoutIds;
import res.ResourceIds;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class YTMNotAvailableTipView extends LinearLayout implements View.OnClickListener {

    /**
     * Static, so it lasts for as long as the class stays loaded and is not saved anywhere.
     */
    private static boolean SHOULD_SHOW_TIP = true;

    public YTMNotAvailableTipView(Context context) {
        this(context, null);
    }

    public YTMNotAvailableTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, LayoutIds.notAvailableTipView, this);

        View cancelView = findViewById(ResourceIds.cancelBtn);
        cancelView.setOnClickListener(this);

        // Registering the whole view as well as the cancel button means a tap anywhere on the tip
        // dismisses it.
        setOnClickListener(this);

        setVisibility(SHOULD_SHOW_TIP ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        setVisibility(GONE);
        SHOULD_SHOW_TIP = false;
    }
}
