package com.torlabex.download.engine.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * A layout the user swipes to the right to close: a drag on the touch view moves the content with
 * the finger, and a release past half the width slides it out and tells the listener; a shorter
 * drag springs back.
 */
public class SlidingFinishLayout extends RelativeLayout implements View.OnTouchListener {

    public interface OnSlidingFinishListener {
        void onSlidingFinish();
    }

    private final int touchSlop;
    private OnSlidingFinishListener onSlidingFinishListener;
    private float downX;
    private boolean dragging;

    public SlidingFinishLayout(Context context) {
        this(context, null);
    }

    public SlidingFinishLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSlidingFinishListener(OnSlidingFinishListener listener) {
        onSlidingFinishListener = listener;
    }

    /** The view whose horizontal drags move this layout. */
    public void setTouchView(View touchView) {
        touchView.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                if (!dragging && dx > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    setTranslationX(Math.max(0, dx));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging && getTranslationX() > getWidth() / 2f) {
                    animate().translationX(getWidth()).setDuration(200).withEndAction(this::notifyFinished).start();
                } else {
                    animate().translationX(0).setDuration(200).start();
                    if (!dragging && event.getActionMasked() == MotionEvent.ACTION_UP) {
                        v.performClick();
                    }
                }
                dragging = false;
                return true;
            default:
                return false;
        }
    }

    private void notifyFinished() {
        if (onSlidingFinishListener != null) {
            onSlidingFinishListener.onSlidingFinish();
        }
    }
}
