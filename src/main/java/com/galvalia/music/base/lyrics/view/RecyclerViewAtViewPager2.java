/*
 * Stops a parent from intercepting drags this list can still scroll. On down it blocks parent
 * interception. On each move it picks the main axis from the distance to the start point and keeps
 * the block only while the list can scroll further that way. Up or cancel releases the parent.
 */
package com.galvalia.music.base.lyrics.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dalmelia.lib.widget.RecyclerViewForEmpty;

public class RecyclerViewAtViewPager2 extends RecyclerViewForEmpty {
    // 触摸事件起始X坐标、Y坐标
    private int startX, startY;

    public RecyclerViewAtViewPager2(Context context) {
        super(context);
    }

    public RecyclerViewAtViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = (int) event.getX();
                startY = (int) event.getY();

                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                int endX = (int) event.getX();
                int endY = (int) event.getY();
                if (Math.abs(endX - startX) > Math.abs(endY - startY)) { // 左、右滑动
                    // startX - endX is positive when the finger moves left, which asks whether
                    // content can scroll further right. For example, a start at 300 and a move to
                    // 200 gives canScrollHorizontally(100); false hands the gesture to the parent.
                    getParent().requestDisallowInterceptTouchEvent(canScrollHorizontally(startX - endX));
                } else { // 上、下滑动
                    getParent().requestDisallowInterceptTouchEvent(canScrollVertically(startY - endY));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Releasing here lets the parent intercept the next gesture normally.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
