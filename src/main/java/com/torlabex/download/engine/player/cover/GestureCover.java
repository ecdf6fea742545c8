package com.torlabex.download.engine.player.cover;

import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.torlabex.download.engine.event.GestureSingleTapEvent;

import org.greenrobot.eventbus.EventBus;

import coverbase.BaseCover;
import gesture.CoverGestureListener;
import player.PlayerManager;

/**
 * Lies under the other covers and hands the touch gestures on the video to the covers that
 * handle them, and posts a single tap for the player views around the video; off while the
 * controls are locked.
 */
public class GestureCover extends BaseCover {
    private boolean gestureEnabled = true;

    public GestureCover(Context context) {
        super(context);
    }

    public void setGestureEnabled(boolean enabled) {
        this.gestureEnabled = enabled;
    }

    private void dispatch(java.util.function.Consumer<CoverGestureListener> call) {
        for (BaseCover cover : PlayerManager.getInstance().getCoverGroup().getCovers()) {
            if (cover instanceof CoverGestureListener) {
                call.accept((CoverGestureListener) cover);
            }
        }
    }

    @Override
    public View onCreateCoverView(Context context) {
        View view = new View(context);
        GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                dispatch(l -> l.onDown(e));
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                dispatch(l -> l.onSingleTapConfirmed(e));
                EventBus.getDefault().post(new GestureSingleTapEvent(e));
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (gestureEnabled) {
                    dispatch(l -> l.onDoubleTap(e));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (gestureEnabled) {
                    dispatch(l -> l.onLongPress(e));
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (gestureEnabled) {
                    dispatch(l -> l.onScroll(e1, e2, distanceX, distanceY));
                }
                return true;
            }
        });
        view.setOnTouchListener((v, event) -> {
            boolean handled = detector.onTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                dispatch(CoverGestureListener::onEndGesture);
            }
            return handled;
        });
        return view;
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
    }

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {
    }

    @Override
    public void onReceiverEvent(int eventCode, Bundle bundle) {
    }
}
