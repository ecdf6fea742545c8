/*
 * Stops playback after a chosen number of minutes. start records the minutes and the start time in
 * static fields, then runs a CountDownTimer that ticks every 30 seconds. In the last minute, each
 * tick opens a confirmation screen if music is playing. On finish, the state is cleared, a stop
 * action is sent to the player and a local finish broadcast goes out.
 */
package com.galvalia.music.base.util;

import android.content.Intent;
import android.os.CountDownTimer;

import com.galvalia.music.base.ui.CountdownConfirmActivity;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.whatsapp.sticker.base.Framework;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class SleepTimer {
    private static SleepTimer instance;

    /**
     * Zero means no timer is set. These fields are static, so all callers share them.
     */
    private static int minutes = 0;
    private static long startTimeMillis = 0;

    private CountDownTimer timer;

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    public static SleepTimer getInstance() {
        if (instance == null) {
            synchronized (SleepTimer.class) {
                if (instance == null) {
                    instance = new SleepTimer();
                }
            }
        }
        return instance;
    }

    private void applyMinutes(int m) {
        minutes = m;
        // Setting zero also clears the start time and cancels the running countdown.
        startTimeMillis = (m == 0) ? 0 : System.currentTimeMillis();
        if (0 == m) {
            cancelTimer();
        }
    }

    private void startConfirmActivity() {
        Intent intent = new Intent(Framework.getContext(), CountdownConfirmActivity.class);
        // NEW_TASK is needed because the activity is started from a context that is not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        Framework.getContext().startActivity(intent);
    }

    /**
     * 获取剩余时间
     */
    public long getRemainingMillis() {
        // Example: 10 minutes set 4 minutes ago gives 600000 − 240000 = 360000 ms. With no timer
        // set, the result is negative.
        return getMinutes() * 60000L - (System.currentTimeMillis() - startTimeMillis);
    }

    /**
     * 获取当前设置的分钟数
     */
    public int getMinutes() {
        return minutes;
    }

    public void start(int minutes) {
        applyMinutes(minutes);
        startCountdown(minutes);
    }

    public void startCountdown(int minutes) {
        // Cancelling first means only one countdown stays alive when start is called again.
        cancelTimer();
        if (minutes > 0) {
            // The long multiplier keeps large minute counts from overflowing int.
            timer = new CountDownTimer(minutes * 60000L, 30 * 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (millisUntilFinished < 60 * 1000) {
                        // 倒计时剩下不到1分钟且正在播放时，弹出确认页面
                        if (MusicUtils.isMusicPlaying(Framework.getContext())) {
                            startConfirmActivity();
                        }
                    }
                }

                @Override
                public void onFinish() {
                    applyMinutes(0);
                    MediaPlayer.sendAction(Framework.getContext(), "com.torlabex.action.music.stop.receive");
                    Intent msg = new Intent();
                    msg.setAction("com.safe.secret.action.activity.finish");
                    LocalBroadcastManager.getInstance(Framework.getContext()).sendBroadcast(msg);
                }
            }.start();
        }
    }

    public void stop() {
        applyMinutes(0);
    }
}
