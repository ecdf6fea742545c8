/*
 * Hosts the full-screen player. It takes the item from the "musicInfo" extra or, failing that,
 * from the player's current item, adds a single player fragment tagged "musicPlayFragment" and
 * starts or reloads playback. New intents either play a different item or resume the same one.
 * Picture-in-picture swaps the player into a separate container. Exo failures switch to VLC or
 * broadcast a request to install it. On finish it may bring the main screen back, and half a
 * second later it may show a notification or lock-screen prompt if the player stayed open for at
 * least ten seconds. Guide dialogs are tried one second after creation.
 */
package com.galvalia.music.base.ui;

import app.dialog2.HtmlInfoDialog;
import app.dialog2.LyricSettingsDialog;
import app.dialog2.NoticeDialog3;
import app.dialog2.NotificationPermissionDialog;
import res.Ids;
import res.Layouts;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import app.base.LazyLoadFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galvalia.app.admob.util.AdUtil;
import com.galvalia.music.base.util.MusicUtils;
import com.galvalia.music.base.util.PlayerFragmentHolder;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.IPlayerDelegate;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.ui.SingleInstanceActivity;
import com.torlabex.download.engine.util.PlayPositionStore;
import com.torlabex.download.engine.util.YoutubeIdHelper;
import com.torlabex.lib.player.exo.ExoCannotPlayEvent;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityTracker;
import com.torlabex.whatsapp.sticker.util.StringHelper;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.SharePreferenceManager;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.library.base.application.AppStatusMonitor;

import player.PlayerManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import config.MusixmatchConfig;

import app.notification.NotificationUtils;

import pip.PipActivity;

import org.greenrobot.eventbus.ThreadMode;

public class PlayMainActivity extends SingleInstanceActivity implements PipActivity {
    /**
     * Set only when onCreate gets past the item check; a zero value makes checkPromptsAfterClose
     * skip all prompts.
     */
    long openTime;

    /**
     * The item from the latest intent; showGuides reads it to decide whether to show the
     * local-file guide.
     */
    private MusicItemInfo pendingInfo;
    private ViewGroup playerContainer;
    private ViewGroup pipContainer;

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected boolean shouldShowAd() {
        return false;
    }

    @Override
    public boolean shouldShowMiniPlayer() {
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && event.getRepeatCount() == 0) {
            Fragment musicPlayFragment = getSupportFragmentManager().findFragmentByTag("musicPlayFragment");
            // Back is swallowed while the player fragment reports its cache view as enabled; in
            // every other case it falls through to the default handling.
            if (musicPlayFragment != null && musicPlayFragment instanceof LazyLoadFragment) {
                if (((LazyLoadFragment) musicPlayFragment).isCacheViewEnabled()) {
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void finish() {
        if (MediaPlayer.getInstance().isVideoMode() && MediaPlayer.getInstance().isPlaying()) {
            // Marks video playback to continue after the activity closes; onResume clears this
            // flag again.
            YoutubeIdHelper.setKeepPlaying(true);
        }

        super.finish();

        // Posted after super.finish so the prompts appear 500 ms later on whatever activity is
        // then on top.
        ThreadUtils.postDelayed(this::checkPromptsAfterClose, 500);

        // The main screen is reopened with CLEAR_TOP only when the activity is not in
        // picture-in-picture, playback is running and the intent came with "fromOther".
        if (!isInPictureInPictureMode() && MediaPlayer.getInstance().isPlaying() && shouldReturnToApp()) {
            Intent intent = new Intent();
            intent.setAction(BaseConstants.getMainAction());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setPackage(Framework.getContext().getPackageName());
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activity_play_main);
        initViews();

        // Null only when the intent has no usable item and the player has no current item.
        MusicItemInfo musicItemInfo = getInfoFromIntent(getIntent());
        if (musicItemInfo == null) {
            finish();
            return;
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The fragment is added before playback starts; showPlayFragment skips this if a fragment
        // with the tag already exists.
        showPlayFragment(musicItemInfo);
        playFromIntent(getIntent(), musicItemInfo);
        ThreadUtils.postDelayed(this::showGuidesDelayed, 1000L);
        MediaPlayer.getInstance().setPipMode(false);

        openTime = System.currentTimeMillis();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * When VLC is possible, the Exo failure is recorded for the item first, then VLC takes over.
     * Otherwise a local broadcast asks for the VLC install.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExoPlayFailed(ExoCannotPlayEvent event) {
        if (MediaPlayer.getInstance().isVlcSupported()) {
            PlayPositionStore.markExoPlayFailed(MediaPlayer.getInstance().getCurrentItem());
            MediaPlayer.getInstance().switchPlayerType(MediaPlayer.PlayerType.VLC);
        } else {
            Intent intent = new Intent();
            intent.setAction("com.action.player.vlc.install");
            intent.putExtra("isExoFailedPlay", true);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        MusicItemInfo infoFromIntent = getInfoFromIntent(intent);
        if (infoFromIntent == null) {
            return;
        }

        // The equality check against the current item decides between starting a new item and
        // resuming a paused one.
        if (!infoFromIntent.equals(MediaPlayer.getInstance().getCurrentItem())) {
            //Plays a new song
            playFromIntent(intent, infoFromIntent);
        } else {
            if (!MediaPlayer.getInstance().isPlaying()) {
                MediaPlayer.getInstance().resume();
            }
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        MediaPlayer.getInstance().setPipMode(isInPictureInPictureMode);
        // The two containers are mutually exclusive; entering picture-in-picture clears the small
        // container and attaches the player's view to it.
        playerContainer.setVisibility(isInPictureInPictureMode ? View.GONE : View.VISIBLE);
        pipContainer.setVisibility(isInPictureInPictureMode ? View.VISIBLE : View.GONE);
        if (isInPictureInPictureMode) {
            pipContainer.removeAllViews();
            PlayerManager.getInstance().getPlayer().attachContainer(pipContainer);
        }

        // CREATED means the activity is already stopped during the mode change, so playback is
        // paused and the activity closes instead of staying in the background.
        if (getLifecycle().getCurrentState() == Lifecycle.State.CREATED) {
            MediaPlayer.getInstance().pause();
            finish();
            SLogger.d("Close when picture in picture");
        } else if (!isInPictureInPictureMode && Framework.getConfig().isAdEnabled()) {
            AdUtil.showAppOnAdIfAvailable(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume puts the player back into view mode and clears the keep-playing flag set in
        // finish.
        MediaPlayer.getInstance().switchPlayMode(IPlayerDelegate.PlayMode.VIEW, null);
        YoutubeIdHelper.setKeepPlaying(false);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Float mode is tried only when the app is no longer in the foreground.
        if (!AppStatusMonitor.getInstance().isAppForeground()) {
            MusicUtils.tryEnterFloatMode(this);
        }
    }

    private void initViews() {
        playerContainer = findViewById(Ids.player_container);
        pipContainer = findViewById(Ids.pip_container);
    }

    /**
     * @return false: Doesn't show dialog immediately
     */
    private boolean showNotificationTip() {
        // Uses the top activity rather than this one, because it is called from
        // checkPromptsAfterClose after this activity has finished.
        Activity currentActivity = ActivityTracker.getInstance().getTopActivity();
        if (currentActivity == null || !ThreadUtils.isActivityAlive(currentActivity)) {
            return false;
        }

        if (Framework.getConfig().isReview()) {
            return false;
        }

        long lastShow = SharePreferenceManager.getAnchor("key_last_nf_tip");
        //Don't show frequently
        if (lastShow != 0 && System.currentTimeMillis() - lastShow < 1000 * 60 * 60 * 24 * 2) {
            return false;
        }

        new NotificationPermissionDialog(currentActivity).show();
        SharePreferenceManager.saveAnchor("key_last_nf_tip", System.currentTimeMillis());
        return true;
    }

    private boolean showScreenLockTip() {
        Activity currentActivity = ActivityTracker.getInstance().getTopActivity();
        if (currentActivity == null) {
            return false;
        }

        if (Framework.getConfig().isReview()) {
            return false;
        }

        // The dialog is skipped when either the lock-screen or the float-window lyric option is
        // already on.
        if (MusixmatchConfig.isLockScreenEnabled(Framework.getContext())
                || MusixmatchConfig.isFloatWindowEnabled()) {
            return false;
        }

        long installTime = ThreadUtils.getFirstInstallTime();
        // Waits until at least one day (86,400,000 ms) has passed since the first install.
        if (System.currentTimeMillis() - installTime < 1000 * 60 * 60 * 24) {
            return false;
        }

        // showGuide defaults to true and markGuide stores false, so this dialog appears at most
        // once.
        if (!SharePreferenceManager.showGuide("key_show_screen_lock_tip", true)) {
            return false;
        }

        new LyricSettingsDialog(currentActivity).show();
        SharePreferenceManager.markGuide("key_show_screen_lock_tip", false);
        return true;
    }

    private void showGuides() {
        if (!ThreadUtils.isActivityAlive(getContext())) {
            return;
        }

        // The local-file guide applies only to a local item without a thirdTrackId, appears once,
        // and returns so that at most one guide shows per call.
        if (pendingInfo != null && pendingInfo.isLocalFile() && TextUtils.isEmpty(pendingInfo.thirdTrackId)
                && SharePreferenceManager.showGuide("key_show_shazam", true)) {
            new NoticeDialog3(this).show();
            SharePreferenceManager.markGuide("key_show_shazam", false);
            return;
        }

        MusicItemInfo currentInfo = MediaPlayer.getInstance().getCurrentItem();
        // The caption guide is shown only for non-local items that were not opened from another
        // app and have no positive videoSourceId.
        if (currentInfo == null || currentInfo.isLocalFile() || currentInfo.fromOuterApp || currentInfo.videoSourceId > 0) {
            return;
        }

        if (!SharePreferenceManager.showGuide("key_show_yt_cc", true)) {
            return;
        }

        new HtmlInfoDialog(getContext()).show();
        SharePreferenceManager.markGuide("key_show_yt_cc", false);
    }

    private void showGuidesDelayed() {
        showGuides();
    }

    private void showPlayFragment(MusicItemInfo musicItemInfo) {
        Fragment fragment;
        if (!musicItemInfo.fromOuterApp) {
            fragment = PlayerFragmentHolder.getPlayFragment();
        } else {
            fragment = PlayerFragmentHolder.getPlayOutFragment();
        }
        // A fragment is fetched before this check, but when one with the tag is already attached
        // nothing is added; the new fragment receives the intent's extras as arguments.
        if (getSupportFragmentManager().findFragmentByTag("musicPlayFragment") != null) {
            return;
        }
        fragment.setArguments(getIntent().getExtras());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(Ids.player_container, fragment, "musicPlayFragment");
        // commitAllowingStateLoss lets the add go through even after the state has been saved.
        transaction.commitAllowingStateLoss();
    }

    private boolean shouldReturnToApp() {
        // A restricted environment combined with the fake-status config never returns to the app;
        // otherwise the "fromOther" extra decides.
        if (StringHelper.isRestricted(this) && Framework.getConfig().isFakeStatus()) {
            return false;
        }

        return getIntent().getBooleanExtra("fromOther", false);
    }

    private void playFromIntent(Intent intent, MusicItemInfo musicItemInfo) {
        pendingInfo = musicItemInfo;
        // Playback is posted to the UI thread, and pendingInfo is updated before that so the
        // guides see the new item.
        ThreadUtils.runOnUiThread(() -> playInfo(musicItemInfo, intent));
    }

    private static void playInfo(MusicItemInfo musicItemInfo, Intent intent) {
        // The same item is reloaded in place; a different item plays in video mode when it is a
        // podcast or the intent sets "isVideoMode", and in music mode otherwise.
        if (musicItemInfo.equals(MediaPlayer.getInstance().getCurrentItem())) {
            MediaPlayer.getInstance().reloadCurrent();
        } else {
            MediaPlayer.PlayTypeMode mode = MediaPlayer.PlayTypeMode.MUSIC;
            boolean isVideo = musicItemInfo.isPodcast || intent.getBooleanExtra("isVideoMode", false);
            if (isVideo) {
                mode = MediaPlayer.PlayTypeMode.VIDEO;
            }
            MediaPlayer.getInstance().playWithMode(mode, musicItemInfo);
        }
    }

    private MusicItemInfo getInfoFromIntent(Intent intent) {
        MusicItemInfo musicInfo = null;
        // Cast or deserialization errors from the extra are ignored and handled as a missing
        // extra.
        try {
            musicInfo = (MusicItemInfo) intent.getSerializableExtra("musicInfo");
        } catch (Exception ignored) {
        }
        if (musicInfo == null) {
            musicInfo = MediaPlayer.getInstance().getCurrentItem();
        }
        return musicInfo;
    }

    private void checkPromptsAfterClose() {
        // No prompt appears if the player was never fully opened or closed within ten seconds of
        // opening.
        if (openTime == 0 || System.currentTimeMillis() - openTime < 10 * 1000) {
            return;
        }

        // When notifications are off, the notification tip takes priority, and the lock-screen tip
        // is tried only if that tip was not shown.
        if (!NotificationUtils.isEnabled(getContext()) && showNotificationTip()) {
            return;
        }

        showScreenLockTip();
    }
}
