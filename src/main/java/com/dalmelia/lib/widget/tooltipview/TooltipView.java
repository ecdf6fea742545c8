package com.dalmelia.lib.widget.tooltipview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A tip bubble: a text that a screen shows over its content and hides once it is read. */
public class TooltipView extends AppCompatTextView {
    public TooltipView(Context context) {
        this(context, null);
    }

    public TooltipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
