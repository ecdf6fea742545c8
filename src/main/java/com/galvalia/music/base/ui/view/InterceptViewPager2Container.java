package com.galvalia.music.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Wrapper that can block leftward swipes on a ViewPager2. When swiping left is turned off and the
 * pager is on page index 1, right-to-left move events are consumed here before any child sees
 * them; setViewPager2 must be called for any blocking to happen.
 */
public class InterceptViewPager2Container extends LinearLayout {

    private boolean mCanSwipe2Left = true;
    private float xLast, xOrigin;
    private ViewPager2 mViewPager2;

    public InterceptViewPager2Container(Context context) {
        this(context, null);
    }

    public InterceptViewPager2Container(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mViewPager2 != null && !mCanSwipe2Left) {
            int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    // xLast is set only on ACTION_DOWN, so this compares against the touch-down
                    // point: a down at x=300 followed by a move to 250 gives 50 > 0 and is
                    // blocked, while a move to 320 gives -20 and passes.
                    if (xLast - ev.getX() > 0 || xOrigin == ev.getX()) {//right to left
                        if (mViewPager2.getCurrentItem() == 1) {
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    xLast = ev.getX();
                    xOrigin = ev.getX();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setCanSwipeLeft(boolean canSwipe2Left) {
        mCanSwipe2Left = canSwipe2Left;
    }

    public void setViewPager2(ViewPager2 viewPager2) {
        mViewPager2 = viewPager2;
    }
}
