/*
 * Shows a progress bar that fills according to elapsed wall-clock time. setWaitTime sets the bar's
 * maximum, records the start time and posts the first update. The main-looper handler then sets
 * progress to the elapsed milliseconds and reposts itself after random short delays until the wait
 * time is reached. Detaching from the window removes pending updates.
 */
package com.elrelor.ui.view;

import com.elrelor.R;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class StartLoadingView extends LinearLayout {

    private static final int MESSAGE_UPDATE = 1010;
    private ProgressBar progressBar;
    /**
     * The 5000 default only serves as the stop threshold. The bar's maximum is set only in
     * setWaitTime.
     */
    private int mWaitTime = 5000;
    private long mStartTimestamp = 0L;
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Example: with a 5000 ms wait and 1200 ms elapsed, progress becomes 1200 of 5000 and
            // another update is queued.
            int consumeTime = (int) (System.currentTimeMillis() - mStartTimestamp);
            progressBar.setProgress(consumeTime);

            if (consumeTime < mWaitTime) {
                mHandler.sendEmptyMessageDelayed(MESSAGE_UPDATE, randomDelayTime());
            }
        }
    };

    public StartLoadingView(Context context) {
        this(context, null);
    }

    public StartLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_start_loading, this);
        bindView(this);
    }

    private void bindView(View view) {
        progressBar = view.findViewById(R.id.progress_bar);
    }

    private static int randomDelayTime() {
        // Math.random() is in [0,1), so each delay is between 0 and 199 ms.
        return (int) (Math.random() * 200);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the update chain once the view leaves the window. A later setWaitTime call starts
        // a new chain.
        mHandler.removeMessages(MESSAGE_UPDATE);
    }

    public void setWaitTime(int ms) {
        mWaitTime = ms;
        progressBar.setMax(ms);
        mStartTimestamp = System.currentTimeMillis();
        mHandler.sendEmptyMessage(MESSAGE_UPDATE);
    }
}
