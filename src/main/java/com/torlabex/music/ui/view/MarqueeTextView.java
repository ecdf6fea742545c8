/*
 * TextView subclass that always reports itself focused so a marquee keeps scrolling without real
 * focus.
 */
package com.torlabex.music.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Workaround: TextView的滚动只会在View得到焦点的时候进行，而由于TextView并非RecyclerView/ListView之类可点击对象，
 * 所以并不能得到焦点，也就不会滚动
 * 思路：修改isFocused的返回值。
 */
public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only the reported state changes; actual focus movement and onFocusChanged still follow the
     * normal framework path.
     */
    @Override
    public boolean isFocused() {
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }
}
