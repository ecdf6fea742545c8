/*
 * A ViewPager, built on RtlViewPager, that ignores all touch input, so pages change only from
 * code. The one-argument setCurrentItem also jumps without animation.
 */
package com.torlabex.browser.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.duolingo.open.rtlviewpager.RtlViewPager;

public class CustomViewPager extends RtlViewPager {

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    public CustomViewPager(Context context) {
        super(context);
    }

    @Override
    public void setCurrentItem(int item) {
        // Forces smoothScroll to false, so even a jump between distant pages is instant.
        super.setCurrentItem(item, false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false here and in onInterceptTouchEvent means swipes never change the page,
        // and touches still reach the child views.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }
}
