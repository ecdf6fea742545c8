/*
 * Base for player-style activities that closes other instances of itself. Each new instance
 * broadcasts a local close request tagged with its random code, and every other registered
 * instance that is not the top activity finishes when it receives it. Receiver registration in
 * onCreate is paired with unregistration in onDestroy. Finishing while in picture-in-picture also
 * clears the shared player's floating flag.
 */
package com.torlabex.download.engine.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.base.ToolbarBaseActivity;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.whatsapp.sticker.util.ActivityUtils;

public abstract class SingleInstanceActivity extends ToolbarBaseActivity {
    private CloseBroadcastReceiver closeReceiver;
    // Identifies this instance so it ignores its own close broadcast
    private int broadcastCode = (int) (Math.random() * 10000);

    private void sendCloseBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.torlabex.action.close.other.player");
        intent.putExtra("broadcastCode", broadcastCode);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void finish() {
        super.finish();
        // Leaving picture-in-picture through finish tells the shared player it is no longer
        // floating.
        if (this.isInPictureInPictureMode()) {
            MediaPlayer.getInstance().setFloating(false);
        }
    }

    @Override
    public boolean useTransparentStyle() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sent before this instance registers its own receiver, and the code check in the receiver
        // also filters out its own broadcast.
        sendCloseBroadcast();

        closeReceiver = new CloseBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.torlabex.action.close.other.player");
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver,
                intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and reset stop a second unregister attempt if onDestroy runs again.
        if (closeReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
    }

    private class CloseBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.torlabex.action.close.other.player".equals(action)) {
                int code = intent.getIntExtra("broadcastCode", 0);
                // Finishes only when the broadcast came from another instance (different code) and
                // this instance is not on top; a missing extra reads as 0.
                if (broadcastCode != code && !ActivityUtils.isTopActivity(SingleInstanceActivity.this)) {
                    finish();
                }
            }
        }
    }
}
