/*
 * Base layout that turns key and system events into hooks subclasses can override. A back key
 * press calls onBackPressed, and a close-system-dialogs broadcast whose reason is homekey calls
 * onHomePressed. Both hooks do nothing here. The broadcast receiver exists only between attach and
 * detach.
 */
package com.galvalia.music.base.lyrics.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

public class MonitorKeyEventWinView extends LinearLayout {
    private HomeKeyReceiver mHomeEventReceiver;

    public MonitorKeyEventWinView(Context context) {
        this(context, null);
    }

    public MonitorKeyEventWinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key's down event is consumed and goes no further; its matching up event still
        // passes to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registered on each attach and unregistered in onDetachedFromWindow.
        mHomeEventReceiver = new HomeKeyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        getContext().registerReceiver(mHomeEventReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    protected void onBackPressed() {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mHomeEventReceiver != null) {
            getContext().unregisterReceiver(mHomeEventReceiver);
        }
        mHomeEventReceiver = null;
    }

    protected void onHomePressed() {
    }

    private class HomeKeyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The reason extra tells a home key press apart from other triggers that close system
            // dialogs; other reasons are ignored.
            String reason = intent.getStringExtra("reason");
            if ("homekey".equals(reason)) {
                onHomePressed();
            }
        }

    }
}
