/*
 * Hosts video playback for one item taken from the intent's musicInfo extra, or the player's
 * current item when that extra is missing or unreadable. onCreate wires the buttons, adds the
 * player fragment under the tag videoPlayFragment, starts playback in video mode and, for a
 * non-local item with a YouTube video id and no matching queue, installs a YTQueueSource. It
 * registers with EventBus and adds a parse listener in onCreate and releases both in onDestroy,
 * and it reacts to events that switch music or video mode, toggle fullscreen, show or hide the
 * video container, report bandwidth and fall back from Exo to VLC. finish, the back key,
 * picture-in-picture and leaving the app decide whether playback stops, keeps going or moves to a
 * floating window.
 */
package com.galvalia.music.base.ui;

import org.greenrobot.eventbus.EventBus;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import anim.AnimatorEndListener;
import android.animation.AnimatorListenerAdapter;
import app.base.LazyLoadFragment;
import app.cast2.CastManager;
import casttip.CastTipDialog;
import app.dialog2.MusicItemMenuDialog2;
import app.dialog2.PlayerChooserDialog;
import app.dialog2.SongActionDialog;
import pip.PipActivity;
import playmode.PlayModeSettings;
import app.resources.LayoutIds;
import resources.ViewIds;
import app.player.SubtitleHelper;

import android.animation.Animator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.mediarouter.app.MediaRouteButton;

import com.galvalia.app.admob.util.AdUtil;
import com.galvalia.music.base.event.PlaylistVisibleChangedEvent;
import com.galvalia.music.base.event.SetMainVideoActionEvent;
import com.galvalia.music.base.event.VideoPlayModeChangeEvent;
import com.galvalia.music.base.queue.YTQueueSource;
import com.galvalia.music.base.util.MusicUtils;
import com.galvalia.music.base.util.PaletteUtils;
import com.galvalia.music.base.util.PlayerFragmentHolder;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.torlabex.download.engine.db.MusicItemInfo;
import player.ParseListenerAdapter;
import com.torlabex.download.engine.event.BandwidthEvent;
import com.torlabex.download.engine.event.SaveSubtitleEvent;
import com.torlabex.download.engine.event.ToggleFullscreenEvent;
import com.torlabex.download.engine.player.IPlayerDelegate;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.player.queue.AbsQueueSource;
import com.torlabex.download.engine.player.queue.PlayQueueManager;
import com.torlabex.download.engine.player.queue.PlayQueue;
import com.torlabex.download.engine.ui.ActivityCallback;
import com.torlabex.download.engine.ui.SingleInstanceActivity;
import com.torlabex.download.engine.util.DownloadUtils;
import com.torlabex.download.engine.util.PlayPositionStore;
import com.torlabex.download.engine.util.YoutubeIdHelper;
import com.torlabex.lib.player.exo.ExoCannotPlayEvent;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityUtils;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.SharePreferenceManager;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.library.base.application.AppStatusMonitor;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class VideoPlayMainActivity extends SingleInstanceActivity implements PipActivity, ActivityCallback {
    private MediaRouteButton castButton;
    private ViewGroup mainVideoContainer;
    private View infoButton;
    private View moreButton;
    private View closeButton;
    private View floatButton;
    private View musicModeButton;
    private View castTipButton;
    private TextView titleView;
    private TextView bandwidthView;
    private View youtubeOnlyButton;

    // The title bar follows the item once its parse names it (a shared link opens under its address).
    private final ParseListenerAdapter titleListener = new ParseListenerAdapter() {
        @Override
        public void onParseSuccess(MusicItemInfo playItemInfo) {
            titleView.setText(playItemInfo.getTrack());
        }
    };

    private MusicItemInfo getMusicInfoFromIntent(Intent intent) {
        MusicItemInfo item = null;
        try {
            // Any failure reading the extra, such as a value of another type, is swallowed so the
            // method falls back to the player's current item.
            item = (MusicItemInfo) intent.getSerializableExtra("musicInfo");
        } catch (Exception e) {
        }
        // Still null when the extra is missing and nothing is current; onCreate finishes in that
        // case.
        return item == null ? MediaPlayer.getInstance().getCurrentItem() : item;
    }

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    @Override
    protected boolean shouldShowTitle() {
        return false;
    }

    @Override
    public boolean isFullscreenSupported() {
        return true;
    }

    @Override
    public boolean keepScreenOn() {
        return false;
    }

    private Fragment pickFragment(MusicItemInfo item) {
        // getVideoFragment is returned only when music mode is on and the requested item equals
        // the one already current; in every other case music mode is switched off as a side effect
        // and the video-list fragment is used.
        MusicItemInfo currItem = MediaPlayer.getInstance().getCurrentItem();
        if (PlayModeSettings.isMusicPlayMode() && currItem != null && currItem.equals(item)) {
            return PlayerFragmentHolder.getVideoFragment();
        }
        PlayModeSettings.setMusicPlayMode(false);
        return PlayerFragmentHolder.getVideoListFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_video_play_main);
        MusicItemInfo item = getMusicInfoFromIntent(getIntent());
        // Without an item there is nothing to play, so the activity closes before any view is
        // bound or any listener is added.
        if (item == null) {
            finish();
            return;
        }
        initViews();
        this.titleView.setText(item.getTrack());
        // The more button shows only when VLC is supported and the item is playable.
        this.moreButton.setVisibility((!MediaPlayer.getInstance().isVlcSupported() || MediaPlayer.getInstance().isNotPlayable(item)) ? View.GONE : View.VISIBLE);
        // Keeps the screen awake while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Playback here starts as not floating; onPictureInPictureModeChanged sets this flag again
        // when picture-in-picture starts or ends.
        MediaPlayer.getInstance().setFloating(false);
        showPlayFragment(item);
        playItem(item);
        setupCastButton();
        // INVISIBLE rather than GONE, so the container keeps its layout space.
        if (PlayModeSettings.isMusicPlayMode()) {
            this.mainVideoContainer.setVisibility(View.INVISIBLE);
        }
        // Reached only with a valid item, because the early finish above returns first.
        EventBus.getDefault().register(this);
        // Removed again in onDestroy.
        MediaPlayer.getInstance().addParseListener(titleListener);
    }

    private void initViews() {
        this.castButton = findViewById(ViewIds.cast_button);
        this.titleView = findViewById(ViewIds.title);
        this.mainVideoContainer = findViewById(ViewIds.main_video_container);
        this.castTipButton = findViewById(ViewIds.cast_tip_button);
        this.infoButton = findViewById(ViewIds.info_button);
        this.musicModeButton = findViewById(ViewIds.music_mode_button);
        this.floatButton = findViewById(ViewIds.float_button);
        this.closeButton = findViewById(ViewIds.close_button);
        this.moreButton = findViewById(ViewIds.more_button);
        this.youtubeOnlyButton = findViewById(ViewIds.youtube_only_button);
        this.bandwidthView = findViewById(ViewIds.bandwidth_estimate);
        this.moreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                VideoPlayMainActivity.this.onMoreClick(v);
            }
        });
        this.castTipButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                VideoPlayMainActivity.this.onCastClick(v);
            }
        });
        this.infoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                VideoPlayMainActivity.this.onInfoClick(v);
            }
        });
        this.musicModeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                VideoPlayMainActivity.this.onMusicModeClick(v);
            }
        });
        this.floatButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                VideoPlayMainActivity.this.onFloatClick(v);
            }
        });
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                VideoPlayMainActivity.this.onCloseClick(v);
            }
        });
    }

    private void onMoreClick(View view) {
        showMoreOptions();
    }

    private void onCastClick(View view) {
        showCastTip();
    }

    private void onInfoClick(View view) {
        showInfoDialog();
    }

    private void onMusicModeClick(View view) {
        switchToMusicMode();
    }

    private void onFloatClick(View view) {
        switchToFloatMode();
    }

    private void onCloseClick(View view) {
        closeActivity();
    }

    private void showPlayFragment(MusicItemInfo item) {
        Fragment fragment;
        // Items opened from another app always use the outer-app fragment and bypass pickFragment,
        // so music mode is left unchanged for them.
        if (item.fromOuterApp) {
            fragment = PlayerFragmentHolder.getOutVideoFragment();
        } else {
            fragment = pickFragment(item);
        }
        // The fragment gets the same extras this activity read musicInfo from.
        fragment.setArguments(getIntent().getExtras());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(ViewIds.play_detail_container, fragment, "videoPlayFragment");
        // commitAllowingStateLoss lets the add go through even after the activity state has been
        // saved, at the cost of it not being restored with that state.
        transaction.commitAllowingStateLoss();
    }

    private void playItem(final MusicItemInfo info) {
        // Playback start goes through the UI thread; the queue check below does not wait for it.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playMusicInfo(info);
            }
        });
        // Example: an item whose queue source is null, or a YTQueueSource on a different item,
        // gets a new YouTube queue; an item queued by any other source type keeps that queue.
        if (info != null && !info.isLocalFile() && !TextUtils.isEmpty(info.ytVideoId) && needsYoutubeQueue(info)) {
            enqueueYoutube(info);
        }
    }

    private void setupCastButton() {
        CastButtonFactory.setUpMediaRouteButton(Framework.getContext(), this.castButton);
    }

    private static void playMusicInfo(MusicItemInfo info) {
        MediaPlayer.getInstance().playWithMode(MediaPlayer.PlayTypeMode.VIDEO, info);
    }

    /**
     * True when there is no queue source. False for any other queue type. For a YTQueueSource,
     * true only when its current item differs from curInfo.
     */
    private boolean needsYoutubeQueue(MusicItemInfo curInfo) {
        PlayQueue queueSource = curInfo.getQueueSource();
        if (queueSource == null) {
            return true;
        }
        if (!(queueSource instanceof YTQueueSource)) {
            return false;
        }
        return !curInfo.equals(((YTQueueSource) queueSource).getCurrentItem());
    }

    private void enqueueYoutube(MusicItemInfo info) {
        AbsQueueSource queueSource = new YTQueueSource(info);
        // The item records the new source's id before the queue is set, so the item and the queue
        // refer to each other.
        info.queueSourceUniqueId = queueSource.getUniqueId();
        PlayQueueManager.getInstance().setPlayQueue(info, queueSource);
    }

    private boolean isFromShare() {
        // Defaults to false; only shared launches get the close and float handling in
        // dispatchKeyEvent.
        return getIntent().getBooleanExtra("isFromShare", false);
    }

    private void switchToMusicMode() {
        // Music mode is saved and the event posted before finish, so the overridden finish sees
        // music mode on, skips stopForSwitch and playback carries on.
        PlayModeSettings.setMusicPlayMode(true);
        EventBus.getDefault().post(new VideoPlayModeChangeEvent(true));
        finish();
    }

    private void closeActivity() {
        finish();
    }

    private void showCastTip() {
        // In fullscreen this does nothing.
        if (!ThreadUtils.isFullscreen(this)) {
            // When showGuide returns false the tip is skipped and the cast button is clicked
            // directly; otherwise the tip opens, the guide key is marked with false, and the click
            // waits for the dialog to be dismissed.
            if (!SharePreferenceManager.showGuide("key_cast_tip", true)) {
                this.castButton.performClick();
                return;
            }
            CastTipDialog castTipDialog = new CastTipDialog(this);
            castTipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    VideoPlayMainActivity.this.onCastTipDismissed(dialog);
                }
            });
            castTipDialog.show();
            SharePreferenceManager.markGuide("key_cast_tip", false);
        }
    }

    private void onCastTipDismissed(DialogInterface dialog) {
        // Dismissing the tip by any means continues into the cast button's own click handling.
        this.castButton.performClick();
    }

    private void showMoreOptions() {
        new PlayerChooserDialog(this).show();
    }

    private void showInfoDialog() {
        MusicItemInfo info = MediaPlayer.getInstance().getCurrentItem();
        if (info != null) {
            // Third-party content gets SongActionDialog and all other items MusicItemMenuDialog2;
            // with nothing current the info button does nothing.
            if (info.isThirdContent()) {
                new SongActionDialog(getContext(), info).show();
            } else {
                new MusicItemMenuDialog2(this, info).show();
            }
        }
    }

    private void switchToFloatMode() {
        // The launcher is brought up first, then the player switches to FLOAT, leaving this
        // activity in the background.
        goToHomeScreen();
        MediaPlayer.getInstance().switchPlayModeSimple(IPlayerDelegate.PlayMode.FLOAT);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Every configuration change is rebroadcast with a landscape flag; this activity's own
        // onToggleFullscreenEvent hides the video container when it is true.
        EventBus.getDefault().post(new ToggleFullscreenEvent(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Handles only the first back press, ignoring key-up and auto-repeat events.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("videoPlayFragment");
            // While the fragment's cached view is enabled, back is consumed and does nothing here.
            if ((fragment instanceof LazyLoadFragment) && ((LazyLoadFragment) fragment).isCacheViewEnabled()) {
                return true;
            }
            // A playing shared YouTube video closes the activity when the config does not allow
            // YouTube background play; otherwise a playing shared item that is not floating tries
            // float mode, and back is consumed only if that succeeds.
            if (MediaPlayer.getInstance().isPlaying() && MediaPlayer.getInstance().isYoutubeVideo() && !Framework.getConfig().supportYTPlayBackground() && isFromShare()) {
                finish();
                return true;
            } else if (MediaPlayer.getInstance().isPlaying() && !MediaPlayer.getInstance().isFloating() && isFromShare() && MusicUtils.tryEnterFloatMode(this)) {
                return true;
            }
        }
        // Other keys, repeats, key-ups and unhandled back presses go to the default handling.
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // For an intent delivered to the running activity, a different item is played, the same
        // item is resumed if not playing, and a null item changes nothing; the fragment is not
        // replaced.
        MusicItemInfo newItem = getMusicInfoFromIntent(intent);
        if (newItem != null) {
            if (!newItem.equals(MediaPlayer.getInstance().getCurrentItem())) {
                playItem(newItem);
            } else if (!MediaPlayer.getInstance().isPlaying()) {
                MediaPlayer.getInstance().resume();
            }
        }
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Float mode is tried here only once the app is no longer in the foreground.
        if (!AppStatusMonitor.getInstance().isAppForeground()) {
            MusicUtils.tryEnterFloatMode(this);
        }
    }

    @Override
    public void finish() {
        // A playing YouTube player is flagged to keep playing before closing; onResume clears the
        // flag again.
        if (MediaPlayer.getInstance().isYoutubePlayer() && MediaPlayer.getInstance().isPlaying()) {
            YoutubeIdHelper.setKeepPlaying(true);
        }
        // In music mode the player is left running; in video mode it is stopped for the switch.
        if (!PlayModeSettings.isMusicPlayMode()) {
            MediaPlayer.getInstance().stopForSwitch();
        }
        super.finish();
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        // The floating flag follows picture-in-picture, and the main video container is GONE while
        // in it.
        MediaPlayer.getInstance().setFloating(isInPictureInPictureMode);
        this.mainVideoContainer.setVisibility(isInPictureInPictureMode ? View.GONE : View.VISIBLE);
        // A lifecycle state of CREATED means the activity is stopped, not started; in that case
        // the player is stopped and cleared and the activity finishes.
        if (getLifecycle().getCurrentState() == Lifecycle.State.CREATED) {
            MediaPlayer.getInstance().stopAndClear();
            finish();
            SLogger.d("Close when picture in picture");
        } else if (!isInPictureInPictureMode && Framework.getConfig().isAdEnabled()) {
            AdUtil.showAppOnAdIfAvailable(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayModeChanged(VideoPlayModeChangeEvent event) {
        boolean isMusicMode = event.isMusicPlayMode();
        // Example: switchToMusicMode posts true, so here pickFragment gets the current item, which
        // equals itself, and returns getVideoFragment; with no current item, pickFragment turns
        // music mode back off instead.
        PlayModeSettings.setMusicPlayMode(isMusicMode);
        Fragment fragment = pickFragment(MediaPlayer.getInstance().getCurrentItem());
        fragment.setArguments(getIntent().getExtras());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace reuses the videoPlayFragment tag so dispatchKeyEvent can still find the
        // fragment.
        transaction.replace(ViewIds.play_detail_container, fragment, "videoPlayFragment");
        transaction.commitAllowingStateLoss();
        if (!isMusicMode) {
            // Only video mode recolours the navigation bar, using black adjusted by PaletteUtils.
            getWindow().setNavigationBarColor(PaletteUtils.getThemeAdjustedColor(getColor(android.R.color.black)));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExoPlayFailed(ExoCannotPlayEvent event) {
        // With VLC available, the item is marked as failed in Exo and playback moves to VLC at the
        // same position; otherwise a local broadcast with the VLC install action and
        // isExoFailedPlay set to true is sent.
        if (MediaPlayer.getInstance().isVlcSupported()) {
            PlayPositionStore.markExoPlayFailed(MediaPlayer.getInstance().getCurrentItem());
            MediaPlayer.getInstance().switchPlayerKeepPosition(MediaPlayer.PlayerType.VLC);
            return;
        }
        Intent intent = new Intent();
        intent.setAction("com.action.player.vlc.install");
        intent.putExtra("isExoFailedPlay", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        MediaPlayer.getInstance().removeParseListener(titleListener);
        // After the listeners are released, the player is put back into VIEW mode.
        MediaPlayer.getInstance().switchPlayMode(IPlayerDelegate.PlayMode.VIEW, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onToggleFullscreenEvent(ToggleFullscreenEvent event) {
        // Non-landscape events do nothing here; the container comes back only through
        // SetMainVideoActionEvent, the playlist event or the picture-in-picture change.
        if (event.isLandscape()) {
            hideMainVideo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBandwidthEvent(BandwidthEvent event) {
        this.bandwidthView.setText(DownloadUtils.formatSpeed(event.getBitrateEstimate()));
        // The text is updated every time, but an estimate of zero or below hides the label; a
        // positive one shows it only while the video container is shown and otherwise leaves its
        // visibility as it was.
        if (event.getBitrateEstimate() <= 0) {
            this.bandwidthView.setVisibility(View.GONE);
        } else if (this.mainVideoContainer.isShown()) {
            this.bandwidthView.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdjustedSubtitleEvent(SaveSubtitleEvent event) {
        SubtitleHelper.adjustSubtitle(Framework.getContext(), event.musicItemInfo, event.subtitleIndex, event.adjustedTime);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSetMainVideoActionEvent(SetMainVideoActionEvent event) {
        if (event.isShow) {
            showMainVideo();
        } else {
            hideMainVideo();
        }
    }

    private void hideMainVideo() {
        // Fades over 300 ms and only then sets INVISIBLE, so the container keeps its space; the
        // system bars are hidden only in video mode.
        this.mainVideoContainer.animate().alpha(0.0f).setDuration(300).setListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                VideoPlayMainActivity.this.mainVideoContainer.setVisibility(View.INVISIBLE);
                if (!PlayModeSettings.isMusicPlayMode()) {
                    ActivityUtils.hideSystemUI(VideoPlayMainActivity.this);
                }
            }
        }).start();
    }

    private void showMainVideo() {
        // Made visible before the fade-in, because an INVISIBLE view would not show the alpha
        // change.
        this.mainVideoContainer.setVisibility(View.VISIBLE);
        this.mainVideoContainer.animate().alpha(1.0f).setDuration(300).setListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!PlayModeSettings.isMusicPlayMode()) {
                    ActivityUtils.showSystemUI(VideoPlayMainActivity.this);
                }
            }
        }).start();
        MusicItemInfo info = MediaPlayer.getInstance().getCurrentItem();
        if (info != null) {
            boolean showYoutubeOnly = true;
            // Unlike onCreate, the more button is decided here by canPlayWithVlc, and it is marked
            // selected whenever the player is not Exo.
            this.moreButton.setVisibility(MediaPlayer.getInstance().canPlayWithVlc(info) ? View.VISIBLE : View.GONE);
            this.moreButton.setSelected(!MediaPlayer.getInstance().isExoPlayer());
            // The YouTube-only button shows only for a non-local YouTube-site item with
            // videoSourceId 0; a local file, or any item with a nonzero source id, hides it.
            if (info.videoSourceId != 0 || info.isLocalFile() || !info.isYoutubeSite()) {
                showYoutubeOnly = false;
            }
            this.youtubeOnlyButton.setVisibility(showYoutubeOnly ? View.VISIBLE : View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlaylistDismissEvent(PlaylistVisibleChangedEvent event) {
        int visibility;
        // An open playlist hides the video with INVISIBLE, and closing it shows the video again.
        if (event.isVisible()) {
            visibility = View.INVISIBLE;
        } else {
            visibility = View.VISIBLE;
        }
        this.mainVideoContainer.setVisibility(visibility);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the keep-playing flag that finish may have set.
        YoutubeIdHelper.setKeepPlaying(false);
        // Cast visibility is checked 50 ms after resume and needs both a castable current item and
        // an available cast route.
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshCastButton();
            }
        }, 50L);
        // Resuming in fullscreen reposts the landscape event, so the video container is hidden
        // again.
        if (ThreadUtils.isFullscreen(this)) {
            EventBus.getDefault().post(new ToggleFullscreenEvent(true));
        }
    }

    private void refreshCastButton() {
        this.castButton.setVisibility(canShowCast() ? View.VISIBLE : View.GONE);
    }

    private boolean canShowCast() {
        return MediaPlayer.getInstance().canCastCurrent() && CastManager.getInstance().hasCastRoute(this);
    }

    private void goToHomeScreen() {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }
}
