/*
 * Samples this app's received-byte counter once a second on the main thread and reports the rate
 * in bits per second to a single listener. start begins sampling only when the player's current
 * item is an online track that is neither local nor third-party content. It seeds the baseline, so
 * the first tick measures from that moment. sampleTask reschedules itself until stop clears the
 * running flag and removes pending callbacks.
 */
package com.torlabex.download.engine.util;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;

import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;

/**
 * 网络速度监听
 */
public class NetworkSpeedMonitor {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int sampleIntervalMs = 1000;

    private long lastRxBytes = 0;
    private long lastSampleTime = 0;

    private boolean running = false;
    private SpeedListener listener;

    // ===============================
    // 真实下载速度 (系统读取)
    // ===============================
    private final Runnable sampleTask = new Runnable() {
        @Override
        public void run() {
            // Ends the self-rescheduling loop once running is false.
            if (!running) return;

            long currentRxBytes = readTotalRxBytes();
            long currentTime = SystemClock.elapsedRealtime();

            long bytesDelta = currentRxBytes - lastRxBytes;
            long timeDelta = currentTime - lastSampleTime;

            // Bytes per millisecond times 8000 gives bits per second: 125,000 bytes over 1000 ms
            // gives 125,000 × 8000 / 1000 = 1,000,000. A negative delta reports nothing for that
            // tick, but the baseline is still reset below.
            if (timeDelta > 0 && bytesDelta >= 0) {
                long speed = bytesDelta * 8000 / timeDelta;
                if (listener != null) {
                    listener.onSpeedChanged(speed);
                }
            }

            lastRxBytes = currentRxBytes;
            lastSampleTime = currentTime;

            handler.postDelayed(this, sampleIntervalMs);
        }
    };

    private long readTotalRxBytes() {
        int uid = Process.myUid();
        return TrafficStats.getUidRxBytes(uid);
    }

    private boolean isPlayingOnlineTrack() {
        MusicItemInfo currentItem = MediaPlayer.getInstance().getCurrentItem();
        return currentItem != null
                && !currentItem.isLocalFile()
                && !currentItem.isThirdContent();
    }
    // ===============================
    // 回调
    // ===============================
    public interface SpeedListener {
        void onSpeedChanged(long speedBitPerSec);
    }

    public void setListener(SpeedListener listener) {
        this.listener = listener;
    }

    // ===============================
    // 启动监听
    // ===============================
    public void start() {
        if (running) return;
        if (!isPlayingOnlineTrack()) return;

        running = true;

        lastRxBytes = readTotalRxBytes();
        lastSampleTime = SystemClock.elapsedRealtime();

        handler.post(sampleTask);
    }

    // ===============================
    // 停止监听
    // ===============================
    public void stop() {
        // The listener gets 0 on every stop call, even if sampling never started.
        running = false;
        handler.removeCallbacks(sampleTask);
        if (listener != null) {
            listener.onSpeedChanged(0);
        }
    }
}
