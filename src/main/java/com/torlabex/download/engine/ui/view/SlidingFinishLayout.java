package com.torlabex.download.engine.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A screen that the user closes by sliding it to the right: dragged past a third of its width it
 * slides out and the listener is told; let go sooner, it slides back.
 */
public class SlidingFinishLayout extends FrameLayout {

    public interface OnSlidingFinishListener {
        void onSlidingFinish();
    }

    private OnSlidingFinishListener listener;
    private float downX;

    public SlidingFinishLayout(Context context) {
        super(context);
    }

    public SlidingFinishLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSlidingFinishListener(OnSlidingFinishListener listener) {
        this.listener = listener;
    }

    /** The view whose horizontal drags move this layout. */
    @SuppressLint("ClickableViewAccessibility")
    public void setTouchView(View touchView) {
        touchView.setOnTouchListener((v, event) -> onDrag(event));
    }

    private boolean onDrag(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                return true;
            case MotionEvent.ACTION_MOVE:
                setTranslationX(Math.max(0, event.getRawX() - downX));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getTranslationX() > getWidth() / 3f) {
                    animate().translationX(getWidth()).setDuration(200).withEndAction(() -> {
                        if (listener != null) {
                            listener.onSlidingFinish();
                        }
                    }).start();
                } else {
                    animate().translationX(0).setDuration(200).start();
                }
                return true;
            default:
                return false;
        }
    }
}
