/*
 * Opens the feedback screen through ActivityUtils.openFeedback for every broadcast it receives,
 * without reading the intent's action or extras.
 */
package com.torlabex.whatsapp.sticker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torlabex.whatsapp.sticker.util.ActivityUtils;

public class FeedbackReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ActivityUtils.openFeedback(context);
    }
}
