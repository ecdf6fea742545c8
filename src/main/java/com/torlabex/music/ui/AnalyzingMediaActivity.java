/*
 * Shows a progress screen and closes itself when a timed progress run completes or when a sync
 * signal arrives. A main-thread Handler moves the circle bar toward 100 over about eight seconds
 * in random steps. A sync-completed broadcast or a change on MusicContract.CONTENT_URI instead
 * schedules a finish one second later. Every exit sets RESULT_OK, and onDestroy removes pending
 * messages and both registrations.
 */
package com.torlabex.music.ui;

import app.base.ToolbarBaseActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torlabex.download.engine.db.MusicContract;
import com.dalmelia.lib.uitls.ListenerRegistry;
import com.dalmelia.lib.widget.progressbar.CircleProgressBar;

public class AnalyzingMediaActivity extends ToolbarBaseActivity {

    private CircleProgressBar progressBar;

    private long startTime = 0;
    /**
     * Message 10101 is a progress tick and 10102 a delayed finish. Progress is elapsed time as a
     * percentage of 8000 ms: after 2000 ms it is 2000*100/8000 = 25. Ticks repeat until the value
     * reaches 100, then the screen finishes.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == 10101) {
                long usedTime = System.currentTimeMillis() - startTime;
                int progress = (int) (usedTime * 100 / (8 * 1000));
                progress = Math.min(progress, 100);
                progressBar.setProgress(progress);
                if (progress < 100) {
                    sendEmptyMessageDelayed(10101, computeRandomDelay());
                } else {
                    finish();
                }
            } else if (msg.what == 10102) {
                finish();
            }
        }
    };
    private Runnable syncCheckTask = () -> scheduleFinish();
    private SyncCompletedReceiver syncReceiver;

    protected int getLayoutId() {
        return res.AppLayouts.activity_analyzing_media;
    }

    @Override
    protected boolean showsNavigationIcon() {
        return false;
    }

    @Override
    public void finish() {
        // The result is RESULT_OK whether the timer ran out or a sync ended the screen.
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews();

        setTitleText("");
        getToolbar().setElevation(0);

        startTime = System.currentTimeMillis();
        handler.sendEmptyMessageDelayed(10101, computeRandomDelay());

        syncReceiver = new SyncCompletedReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.torlabex.action.lib.sync.completed");
        // RECEIVER_NOT_EXPORTED means only broadcasts from this app reach the receiver.
        registerReceiver(syncReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);

        ListenerRegistry.getInstance().register(getContext(),
                syncCheckTask,
                50,
                MusicContract.CONTENT_URI);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeMessages(10101);
        handler.removeMessages(10102);
        ListenerRegistry.getInstance().unregister(this, syncCheckTask);
        unregisterReceiver(syncReceiver);
    }

    private void initViews() {
        progressBar = findViewById(res.AppIds.progress_bar);
    }

    private void scheduleFinish() {
        // Several signals can queue several 10102 messages, and whichever runs first closes the
        // screen.
        handler.sendEmptyMessageDelayed(10102, 1000);
    }

    /**
     * The delay is between 0 and 599 ms, so progress steps arrive unevenly.
     */
    private static int computeRandomDelay() {
        return (int) (Math.random() * 600);
    }

    private class SyncCompletedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            scheduleFinish();
        }
    }
}
