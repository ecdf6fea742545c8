/*
 * Runs the launch screen. It starts the splash-wait init tasks, then moves straight on when ads
 * are disabled or isFirstStart holds, and otherwise waits for an app-open ad. While waiting,
 * onResume starts a 50 ms poll of checkSplashAd. The wait ends when the ad is ready and dismissed,
 * when waitTime passes, or when the local init-completed broadcast arrives and no ad wait is
 * needed. startNextScreen opens MainActivity, or the storage permission screen when media
 * permission is missing.
 */
package com.elrelor.ui;

import com.elrelor.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.splashscreen.SplashScreen;

import com.galvalia.app.admob.AdConstants;
import com.galvalia.app.admob.DefaultOnAdStatusListener;
import com.galvalia.app.admob.util.AdUtil;
import com.elrelor.ui.view.StartLoadingView;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.library.base.application.LaunchCallback;
import com.dalmelia.library.base.init.InitTask;
import com.dalmelia.library.base.init.InitTaskRunner;
import permission.PermissionUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import config.RemoteConfig;

public class SplashActivity extends AppCompatActivity implements LaunchCallback {
    private static final int MESSAGE_DELAY_CHECK_AD = 100;

    private InitReceiver initReceiver;
    private StartLoadingView loadingView;
    private TextView adHintText;
    private long startTime = 0;
    private int waitTime = 1500;
    /**
     * The handler runs on the main looper, and every message, whatever its what value, leads to
     * checkSplashAd.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handleDelayedCheck(SplashActivity.this);
        }
    };

    /**
     * These static helpers let the handler, the ad listener and the receiver call private methods
     * through an explicit activity reference.
     */
    static void handleDelayedCheck(SplashActivity activity) {
        activity.checkSplashAd();
    }

    static boolean shouldWaitForAd(SplashActivity activity) {
        return activity.isAdWaitRequired();
    }

    static void forwardToMain(SplashActivity activity) {
        activity.startNextScreen();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only devices above API 30 (R) install the compat splash screen, and it is installed
        // before super.onCreate.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            SplashScreen.installSplashScreen(this);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        bindViews(getWindow().getDecorView());

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setNavigationBarColor(getResources().getColor(android.R.color.black));

        // 初始化: the splash-wait tasks run whether or not an ad is loaded
        InitTaskRunner.runTask(Framework.getContext(), InitTask.TaskRuntime.SPLASH_WAIT);

        if (!Framework.getConfig().isAdEnabled()) {
            // 不加载广告的版本，直接启动首页
            ThreadUtils.runOnUiThread(this::proceedWithoutAd);
            return;
        }

        if (AdConstants.NO_SHOW_AD_WHEN_FIRST_START) {
            if (isFirstStart()) {
                ThreadUtils.runOnUiThread(this::proceedAfterFirstStart);
                if (Framework.getConfig().isAdEnabled()) {
                    AdUtil.preloadAppOnAd(this, true);
                }
                return;
            }
        }

        boolean shouldWait = isAdWaitRequired();
        // When an ad wait is needed, the wait comes from remote config; otherwise the fixed 1500
        // ms is used.
        waitTime = shouldWait ? getSplashWaitTime() : 1500;
        if (Framework.getConfig().isAdEnabled()) {
            loadingView.setWaitTime(waitTime);
            loadingView.setVisibility(View.VISIBLE);
        }

        if (Framework.getConfig().isAdEnabled()) {
            AdUtil.preloadAppOnAd(this, shouldWait);
        }

        // Elapsed time in checkSplashAd is measured from here.
        startTime = System.currentTimeMillis();

        initReceiver = new InitReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.action.init.completed");
        // The receiver is registered with the local broadcast manager, so only broadcasts sent
        // inside this process reach it; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(initReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending checks are dropped so none fires after the activity is gone.
        handler.removeMessages(MESSAGE_DELAY_CHECK_AD);
        if (initReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(initReceiver);
            initReceiver = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Polling stops while paused, and onResume schedules it again.
        handler.removeMessages(MESSAGE_DELAY_CHECK_AD);
    }

    @Override
    protected void onResume() {
        super.onResume();
        scheduleCheck();
    }

    private static int getSplashWaitTime() {
        // Reads admob/app_on_splash_wait from remote config, passing 5000.
        return RemoteConfig.getInt(Framework.getContext(), 5000, "admob", "app_on_splash_wait");
    }

    /**
     * With no recorded time (0) it returns true. Otherwise it is true only within a minute: 30000
     * ms since the last splash gives true, 90000 ms gives false.
     */
    private boolean isFirstStart() {
        long lastTime = ThreadUtils.getLastSplashTime();
        if (lastTime != 0) {
            return System.currentTimeMillis() - lastTime < 60000L;
        }
        return true;
    }

    private void scheduleCheck() {
        handler.sendEmptyMessageDelayed(MESSAGE_DELAY_CHECK_AD, 50);
    }

    private boolean isAdWaitRequired() {
        return Framework.getConfig().isAdEnabled() && AdUtil.shouldWaitAppOnWhenStart();
    }

    private void checkSplashAd() {
        if (Framework.getConfig().isAdEnabled() && AdUtil.isAppOnReady(this)) {
            AdUtil.showAppOnAd(this, new DefaultOnAdStatusListener() {
                @Override
                public void onAdDismiss(boolean isEarnedReward) {
                    forwardToMain(SplashActivity.this);
                }
            });
        } else {
            // Example with waitTime 5000: after 2500 ms the hint text appears, unless in review
            // mode; at 5000 ms the screen moves on.
            if (System.currentTimeMillis() - startTime > waitTime * 0.5 && !Framework.getConfig().isReview()) {
                adHintText.setText(R.string.ad_splash_hint);
            }
            if (System.currentTimeMillis() - startTime >= waitTime) {
                startNextScreen();

                // 等待广告超时
                if (waitTime == 5000) {
                    SLogger.wu("show AppOn ad but not ready", "type", "splash");
                }
            } else {
                // 上一步广告可能没有加载完成，继续定时判断
                scheduleCheck();
            }
        }
    }

    private void proceedWithoutAd() {
        startNextScreen();
    }

    private void proceedAfterFirstStart() {
        startNextScreen();
    }

    private void startNextScreen() {
        // Stores the current time in ThreadUtils.lastSplashTime before leaving.
        ThreadUtils.lastSplashTime = System.currentTimeMillis();

        Intent intent = new Intent(this, MainActivity.class);
        if (!PermissionUtils.hasMediaPermission(this)) {
            intent = new Intent(this, StartStoragePermissionActivity.class);
        }
        // NEW_TASK with CLEAR_TOP, followed by finish, keeps the splash screen out of the back
        // stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void bindViews(View rootView) {
        loadingView = rootView.findViewById(R.id.loading_view);
        adHintText = rootView.findViewById(R.id.ad_hint);
    }

    private class InitReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            SLogger.d("init completed");

            // 初始化完成之后，检查广告是否依然需要启动
            if (shouldWaitForAd(SplashActivity.this)) {
                SLogger.d("init completed, continue wait to load ad");
                return;
            }

            forwardToMain(SplashActivity.this);
            SLogger.d("init completed, start main activity");
        }
    }

}
