/*
 * Listens for the screen-on, screen-off, user-present and close-system-dialogs broadcasts and
 * re-sends each one, after a delay, to this package with "_INNER" added to the action.
 * registerReceiver creates one receiver per non-empty source name, and unregisterReceiver removes
 * it. Every receiver posts to the same main-thread handler with an id derived from the action and
 * cancels any pending message with that id. A burst of one action within 500 ms, even across
 * several registered sources, therefore yields a single relay carrying the last extras.
 */
package com.torlabex.whatsapp.sticker.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.logger.SLogger;

import java.util.HashMap;
import java.util.Map;

public abstract class SystemReceiverRegistry {
    private static Map receivers = new HashMap();
    /**
     * Runs on the main looper. The relayed intent gets all original extras plus the "action" key,
     * and setPackage keeps it inside this app.
     */
    private static Handler relayHandler = new Handler(Looper.getMainLooper()) {
        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            if (data == null) {
                return;
            }
            String action = data.getString("action");
            if (TextUtils.isEmpty(action)) {
                return;
            }
            Intent intent = new Intent();
            String innerAction = toInnerAction(action);
            intent.setAction(innerAction);
            intent.putExtras(data);
            intent.setPackage(Framework.getContext().getPackageName());
            Framework.getContext().sendBroadcast(intent);
            SLogger.d("transfer system receiver, action: " + innerAction);
        }
    };

    /**
     * Synchronized so that two callers can't both create a receiver for one source; registering a
     * source that already has one does nothing.
     */
    public static synchronized void registerReceiver(String source) {
        if (TextUtils.isEmpty(source)) {
            return;
        }
        if (receivers.get(source) != null) {
            return;
        }
        BroadcastReceiver screenStateReceiver = new ScreenStateReceiver();
        receivers.put(source, screenStateReceiver);
        registerScreenStateFilters(screenStateReceiver);
        SLogger.d("register system receiver, source: " + source + ", values: " + receivers.keySet());
    }

    private static void registerScreenStateFilters(BroadcastReceiver receiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SCREEN_ON");
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        intentFilter.addAction("android.intent.action.USER_PRESENT");
        intentFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        // Passes the exported flag explicitly; recent Android versions require an exported choice
        // when registering a receiver.
        Framework.getContext().registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED);
    }

    /**
     * A failure to unregister is logged rather than thrown; the logged status is "fail" only when
     * no receiver was stored under the source.
     */
    public static void unregisterReceiver(String source) {
        if (TextUtils.isEmpty(source)) {
            return;
        }
        BroadcastReceiver broadcastReceiver = (BroadcastReceiver) receivers.remove(source);
        if (broadcastReceiver != null) {
            try {
                Framework.getContext().unregisterReceiver(broadcastReceiver);
            } catch (Exception e) {
                SLogger.e("unregister system receiver error", e);
            }
        }
        SLogger.d("unregister system receiver, source: " + source + ", status: " + (broadcastReceiver == null ? "fail" : "success"));
    }

    /**
     * "android.intent.action.SCREEN_ON" becomes "android.intent.action.SCREEN_ON_INNER"; listeners
     * inside the app must filter on this form to get the relay.
     */
    public static String toInnerAction(String action) {
        return action + "_INNER";
    }

    private static class ScreenStateReceiver extends BroadcastReceiver {
        /**
         * Math.abs(Integer.MIN_VALUE) is still negative, so that single hash maps to the fixed
         * value 1090, which keeps every message id non-negative.
         */
        private int actionId(String action) {
            int abs = action != null ? Math.abs(action.hashCode()) : 0;
            return abs == Integer.MIN_VALUE ? 1090 : abs;
        }

        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            int messageId = actionId(action);
            Message message = SystemReceiverRegistry.relayHandler.obtainMessage(messageId);
            Bundle bundle = new Bundle();
            bundle.putString("action", action);
            if (intent.getExtras() != null) {
                bundle.putAll(intent.getExtras());
            }
            message.setData(bundle);
            // Removing before the delayed send is what collapses repeated actions, because only
            // the newest message for an id survives until the 500 ms delay ends.
            SystemReceiverRegistry.relayHandler.removeMessages(messageId);
            SystemReceiverRegistry.relayHandler.sendMessageDelayed(message, 500L);
        }
    }
}
