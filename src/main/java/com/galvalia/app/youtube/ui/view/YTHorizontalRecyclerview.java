package com.galvalia.app.youtube.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dalmelia.lib.uitls.ThreadUtils;

/**
 * RecyclerView that, when placed inside a ViewPager2, turns off pager swiping while a touch
 * gesture is in progress.
 */
public class YTHorizontalRecyclerview extends RecyclerView {
    public YTHorizontalRecyclerview(Context context) {
        super(context);
    }

    public YTHorizontalRecyclerview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view is not attached to its parents yet, so look up the pager a bit later
        ThreadUtils.postDelayed(() -> {
            // If no pager is found by then, mViewPager2 stays null and touches take the
            // requestDisallowInterceptTouchEvent path below.
            mViewPager2 = findViewPager();
        }, 50);
    }

    // Walks up at most 10 parents looking for an enclosing ViewPager2
    private ViewPager2 findViewPager() {
        ViewParent viewParent = getParent();
        int i = 0;
        while (viewParent != null && !(viewParent instanceof ViewPager2) && i < 10) {
            viewParent = viewParent.getParent();
            i++;
        }
        // The loop can also stop at the 10-parent cap, so the type is checked again before the
        // cast.
        if (viewParent != null && viewParent instanceof ViewPager2) {
            return (ViewPager2) viewParent;
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Stop the pager from swiping while this list is being touched
        if (mViewPager2 != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            mViewPager2.setUserInputEnabled(false);
        }

        // ACTION_UP or ACTION_CANCEL turns pager input back on; every other action leaves it as it was.
        if (mViewPager2 != null && (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL)) {
            mViewPager2.setUserInputEnabled(true);
        }

        if (mViewPager2 == null) {
            // getParent() is expected to be non-null whenever touch events arrive.
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return super.dispatchTouchEvent(event);
    }

    private ViewPager2 mViewPager2;
}
