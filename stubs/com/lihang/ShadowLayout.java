/*
 * Stand-in for com.lihang.ShadowLayout of the ShadowLayout library, which no registry reached here
 * serves: a frame whose background colour the share cards set. It draws the colour as a rounded
 * card with the platform's elevation shadow.
 */
package com.lihang;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShadowLayout extends FrameLayout {

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setElevation(8 * getResources().getDisplayMetrics().density);
    }

    /** Fills the card with the given colour. */
    public void setLayoutBackground(int color) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(12 * getResources().getDisplayMetrics().density);
        setBackground(background);
    }
}
