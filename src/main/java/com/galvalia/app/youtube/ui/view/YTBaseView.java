/*
 * Base LinearLayout that, while attached, receives local broadcasts for login, logout, channel
 * change and account change, and calls a matching empty protected hook that subclasses override.
 * The login action is the one YTWebLoginActivity sends after a successful sign-in. The receiver is
 * registered on attach and unregistered on detach, so the hooks fire only while the view is in a
 * window.
 */
package com.galvalia.app.youtube.ui.view;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class YTBaseView extends LinearLayout {
    private StatusReceiver mStatusReceiver;

    public YTBaseView(Context context) {
        super(context);
    }

    public YTBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // A new receiver is created on each attach, and the detach code releases exactly that
        // instance.
        mStatusReceiver = new StatusReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.galvalia.action.yt.login");
        intentFilter.addAction("com.galvalia.action.yt.logout");
        intentFilter.addAction("com.galvalia.action.yt.channel.changed");
        intentFilter.addAction("com.galvalia.action.yt.account.changed");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mStatusReceiver, intentFilter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mStatusReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mStatusReceiver);
            // Nulled so that a repeated detach does nothing.
            mStatusReceiver = null;
        }
    }

    /**
     * LocalBroadcastManager delivers on the main thread, so overrides of these hooks may update
     * views directly.
     */
    protected void onYTLogin() {
    }

    protected void onYTLoginOut() {
    }

    protected void onAccountChanged() {
    }

    protected void onChannelChanged() {
    }

    private class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // Each action matches at most one branch, and actions outside these four are ignored.
            if ("com.galvalia.action.yt.login".equals(intent.getAction())) {
                onYTLogin();
            } else if ("com.galvalia.action.yt.logout".equals(intent.getAction())) {
                onYTLoginOut();
            } else if ("com.galvalia.action.yt.channel.changed".equals(intent.getAction())) {
                onChannelChanged();
            } else if ("com.galvalia.action.yt.account.changed".equals(intent.getAction())) {
                onAccountChanged();
            }
        }
    }
}
