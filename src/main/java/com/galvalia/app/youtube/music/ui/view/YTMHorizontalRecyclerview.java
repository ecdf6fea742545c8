/*
 * Keeps a horizontal list inside a `ViewPager2` from losing its drags to the pager. On
 * `ACTION_DOWN` it turns off the pager's user input, and on `ACTION_UP` or `ACTION_CANCEL` it
 * turns it back on. The pager is found by walking up the parent chain 50 ms after construction,
 * and only the attrs constructor schedules that lookup.
 */
package com.galvalia.app.youtube.music.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dalmelia.lib.uitls.ThreadUtils;

/**
 * ViewPager中嵌套的Recyclerview。
 */
public class YTMHorizontalRecyclerview extends RecyclerView {

    private ViewPager2 mViewPager2;

    public YTMHorizontalRecyclerview(Context context) {
        super(context);
    }

    public YTMHorizontalRecyclerview(Context context, AttributeSet attrs) {
        super(context, attrs);
        ThreadUtils.postDelayed(() -> {
            mViewPager2 = findViewPager();
        }, 50L);
    }

    /**
     * Checks at most 10 ancestors above the direct parent. Returns null if the chain ends first or
     * none of them is a `ViewPager2`.
     */
    private ViewPager2 findViewPager() {
        ViewParent parent = getParent();
        int depth = 0;
        while (parent != null && !(parent instanceof ViewPager2) && depth < 10) {
            parent = parent.getParent();
            depth++;
        }
        if (parent != null && parent instanceof ViewPager2) {
            return (ViewPager2) parent;
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mViewPager2 != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            mViewPager2.setUserInputEnabled(false);
        }
        if (mViewPager2 != null
                && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)) {
            mViewPager2.setUserInputEnabled(true);
        }

        // With no pager found, the parent is told it may intercept touches as usual.
        if (mViewPager2 == null) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }

        return super.dispatchTouchEvent(ev);
    }
}
