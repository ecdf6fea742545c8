/*
 * Hosts the home screen. onCreate adds MainFragment to content_container with the launch intent's
 * extras as arguments, starts an update check and subscribes to theme changes to repaint the
 * background gradient. builtWithoutRedirect records whether a redirect was needed when the screen
 * was built, and onResume compares it with the current config. The back key sends the task to the
 * background instead of finishing. Picture-in-picture swaps which container is visible and
 * attaches the player to pipContainer.
 */
package com.elrelor.ui;

import com.elrelor.R;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.galvalia.music.base.util.MusicUtils;
import com.galvalia.music.base.util.PaletteUtils;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.library.base.application.AppStatusMonitor;
import com.dalmelia.library.base.update.MarketUtils;

import player.PlayerManager;

import app.fragment.MainFragment;

import pip.PipActivity;

import app.base.ToolbarBaseActivity;

import theme.ThemeManager;

public class MainActivity extends ToolbarBaseActivity implements PipActivity {
    private boolean builtWithoutRedirect = false;
    private ViewGroup contentContainer;
    private ViewGroup pipContainer;
    private ThemeManager.ThemeListener themeListener;
    private View backgroundView;

    @Override
    protected boolean isFloatingWindowEnabled() {
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first ACTION_DOWN of a back press, with repeat count 0, is handled here;
        // held-key repeats and ACTION_UP fall through to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getRepeatCount() == 0) {
                // Moving the task back keeps this activity alive instead of finishing it.
                moveTaskToBack(true);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected boolean shouldRunHomeInit() {
        return true;
    }

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    @Override
    protected boolean showsNavigationIcon() {
        return false;
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        bindViews();

        // 设置打开的主Fragment
        setupFragment();

        // 检查更新
        MarketUtils.checkUpdate(this);

        // The listener is kept in a field so onDestroy can pass the same instance to
        // removeListener, since a second method reference need not be the same object.
        themeListener = this::applyBackground;
        ThemeManager.getInstance().addListener(themeListener);
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and the reset to null make the removal happen at most once.
        if (themeListener != null) {
            ThemeManager.getInstance().removeListener(themeListener);
            themeListener = null;
        }
    }

    private void bindViews() {
        contentContainer = findViewById(R.id.content_container);
        pipContainer = findViewById(R.id.pip_container);
        backgroundView = findViewById(R.id.background_fl);
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPipMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPipMode, newConfig);

        MediaPlayer.getInstance().setFloating(isInPipMode);
        // In PiP the normal content is hidden and only pipContainer shows. The container is
        // emptied before the player attaches, so old child views do not stay behind.
        contentContainer.setVisibility(isInPipMode ? View.GONE : View.VISIBLE);
        pipContainer.setVisibility(isInPipMode ? View.VISIBLE : View.GONE);
        if (isInPipMode) {
            pipContainer.removeAllViews();
            PlayerManager.getInstance().getPlayer().attachContainer(pipContainer);
        }

        // 画中画窗口被关闭时停止播放并结束页面
        if (getLifecycle().getCurrentState() == Lifecycle.State.CREATED) {
            MediaPlayer.getInstance().stopAndClear();
            finish();
            SLogger.d("Close when picture in picture");
        }
    }

    @Override
    protected void onResume() {
        // builtWithoutRedirect is true when the screen was built without redirect. If redirect was
        // required at creation and no longer is, the app is relaunched so setupFragment runs again
        // under the current config.
        super.onResume();
        // 检查首页内容展示
        if (!isRedirectRequired()) {
            if (!builtWithoutRedirect) {
                restartApp();
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        // Float mode is tried only when AppStatusMonitor reports the app is no longer in the
        // foreground.
        if (!AppStatusMonitor.getInstance().isAppForeground()) {
            MusicUtils.tryEnterFloatMode(this);
        }
    }

    private void setupFragment() {
        // This records the config at build time, for onResume to compare against later.
        builtWithoutRedirect = !isRedirectRequired();
        Fragment fragment = createFragment();
        // Intent extras are merged into any existing arguments; putAll overwrites keys the
        // fragment already had with the intent's values.
        if (getIntent().getExtras() != null) {
            Bundle args = fragment.getArguments();
            if (args == null) {
                args = new Bundle();
            }
            args.putAll(getIntent().getExtras());
            fragment.setArguments(args);
        }
        FragmentManager fm = getSupportFragmentManager();
        // A re-created activity (a rotation) gets its MainFragment back from the saved state; a
        // second one would draw over it.
        if (fm.findFragmentById(R.id.content_container) == null) {
            FragmentTransaction tran = fm.beginTransaction();
            tran.add(R.id.content_container, fragment);
            tran.commit();
        }

        int statusBarHeight = ThreadUtils.getStatusBarHeight(this);
        if (statusBarHeight > 0) {
            // The top padding is 1.1 times the status bar height, truncated to int: 24 px gives
            // 26.4, which becomes 26. When the height is 0 or less, no padding is set.
            contentContainer.setPadding(0, (int) (statusBarHeight * 1.1), 0, 0);
        }
    }

    private Fragment createFragment() {
        return new MainFragment();
    }

    private void applyBackground(int color, Bitmap image) {
        // The null check skips the repaint when the layout has no background_fl view.
        if (backgroundView != null) {
            Drawable bottomDrawable = PaletteUtils.createBottomGradient(color);
            backgroundView.setBackground(bottomDrawable);
        }
    }

    private void restartApp() {
        // Finishing first means this instance does not stay behind the relaunched app.
        finish();
        ThreadUtils.relaunchApp(this, getPackageName());
    }

    private boolean isRedirectRequired() {
        // Returns false only when review mode is off and showRealUI is true; either other
        // condition requires the redirect.
        return Framework.getConfig().isReview() || !Framework.getConfig().showRealUI();
    }

}
