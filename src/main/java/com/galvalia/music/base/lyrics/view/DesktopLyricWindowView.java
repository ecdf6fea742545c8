/*
 * Floating desktop lyric view with a lyric line, a control panel and buttons. The lyric view gets
 * the current song's metadata at construction and again on each monitor callback while this view
 * is attached. Touch downs drive the panel. A hidden panel is shown (unless locked) and a
 * main-thread handler hides it after five seconds. A shown panel is hidden when the touch lands in
 * the inner area. Buttons forward to the lyric manager, or to media controls with the attached
 * metadata, or they open the player screen, the full lyrics activity or the alias search screen.
 */
package com.galvalia.music.base.lyrics.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvalia.music.base.lyrics.Metadata;
import com.galvalia.music.base.lyrics.request.LyricHelper;
import com.galvalia.music.base.lyrics.ui.DesktopLyricActivity;
import com.galvalia.music.base.lyrics.ui.SearchLyricInputAliasActivity;
import com.galvalia.music.base.lyrics.view.lyricview.DesktopLyricView;
import com.galvalia.music.base.lyrics.view.lyricview.LyricDisplay;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.torlabex.download.engine.lyric.Lyric;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.DensityUtils;
import com.dalmelia.lib.uitls.ThreadUtils;

import app.launch.ActivityLaunchWaiter;
import app.lyrics.desktop.DesktopLyricManager;
import app.lyrics.desktop.MediaControls;
import app.lyrics.desktop.MediaMetadataMonitor;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import resources.ViewIds;

import toast.ToastUtils;
import config.MusixmatchConfig;
import app.lyrics.window.LyricWindow;

public class DesktopLyricWindowView extends LinearLayout implements MediaMetadataMonitor.MetadataListener {

    private DesktopLyricView mDesktopLrcView;

    private View mControlView;
    private ImageView mAvatarIV;

    /**
     * Found by the same id as mShowAllTV, so both fields hold one view: this one gets the
     * found/not-found text, the other the click listener.
     */
    private TextView showAllTV;
    private View mCloseView;
    private View mSettingView;
    private View mLockView;
    private View mMinView;
    private View mPlayView;
    private View mPreviousView;
    private View mNextView;

    private View mShowAllTV;

    public DesktopLyricWindowView(Context context, boolean autoHideControlView, boolean detecting) {
        this(context, null, autoHideControlView, detecting);
    }

    public DesktopLyricWindowView(Context context, AttributeSet attrs, boolean autoHideControlView, boolean detecting) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(LayoutIds.desktopLyricWindowLayout, this);
        bindView(this);

        // The panel starts visible, and after 200 ms delayClose re-applies the lock state and
        // starts the five-second hide timer.
        if (autoHideControlView) {
            mControlView.setVisibility(VISIBLE);
            ThreadUtils.postDelayed(() -> delayClose(), 200L);
        }

        // With no current song nothing is attached, and the lyric view stays empty until the
        // monitor reports one.
        attachMetadata(MediaMetadataMonitor.getInstance().getCurrentMetadata());
    }

    private void attachMetadata(Metadata metadata) {
        if (metadata == null) {
            return;
        }

        // Each call registers a new load listener. The callbacks only switch the show-all text,
        // and on a miss the lyric view is also told to show its not-found state for this song.
        mDesktopLrcView.attachMetadata(metadata, new LyricDisplay.LyricLoadListener() {
            @Override
            public void onLyricMissing() {
                mDesktopLrcView.onLyricNotFound(metadata);
                showAllTV.setText(StringIds.lyricNotFoundText);
            }

            @Override
            public void onLyricFound(Lyric lyric) {
                showAllTV.setText(StringIds.lyricFoundText);
            }
        });
    }

    private void bindView(View view) {
        mDesktopLrcView = view.findViewById(ViewIds.lyricView);
        mControlView = view.findViewById(ViewIds.controlPanel);
        mAvatarIV = view.findViewById(ViewIds.avatar);

        showAllTV = view.findViewById(ViewIds.showAll);

        mCloseView = view.findViewById(ViewIds.close);
        mSettingView = view.findViewById(ViewIds.setting);
        mLockView = view.findViewById(ViewIds.lock);
        mMinView = view.findViewById(ViewIds.minimize);

        mPlayView = view.findViewById(ViewIds.play);
        mPreviousView = view.findViewById(ViewIds.previous);
        mNextView = view.findViewById(ViewIds.next);

        mShowAllTV = view.findViewById(ViewIds.showAll);

        mCloseView.setOnClickListener(v -> onCloseItemClicked());
        mSettingView.setOnClickListener(v -> onSettingItemClicked());
        mLockView.setOnClickListener(v -> onLockItemClicked());
        mMinView.setOnClickListener(v -> onMinViewClicked());

        mPlayView.setOnClickListener(v -> onPlayOrPause());
        mPreviousView.setOnClickListener(v -> onPlayPrevious());
        mNextView.setOnClickListener(v -> onPlayNext());

        mShowAllTV.setOnClickListener(v -> onShowAllClicked());
        mAvatarIV.setOnClickListener(v -> onAvatarClicked());
    }

    private void onAvatarClicked() {
        Metadata metadata = MediaMetadataMonitor.getInstance().getCurrentMetadata();
        if (metadata == null) {
            return;
        }

        // A song played by this app itself opens this app's own play screen, through the
        // music-play action limited to this package. Songs from other players open the full lyrics
        // activity instead.
        if (Framework.getContext().getPackageName().equals(metadata.player)) {
            Intent intent = new Intent();
            intent.setAction(BaseConstants.getMusicPlayAction());
            intent.addCategory("android.intent.category.DEFAULT");
            // NEW_TASK is added only when the view's context is not an activity, since starting an
            // activity from such a context needs a new task.
            if (!(getContext() instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            intent.setPackage(Framework.getContext().getPackageName());
            ThreadUtils.startActivitySafely(getContext(), intent);
        } else {
            switchFullLyricsWindow();
        }
    }


    /**
     * Hides the control panel when the touch lands away from the view's edges.
     */
    private void checkInvisibleControlView(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // The 60 dp margin at density 2.0 is about 120 px. On a 600x300 px view only touches with
        // 120 ≤ x ≤ 480 and 120 ≤ y ≤ 180 hide the panel. A view shorter than about 240 px never
        // hides it this way.
        int invisibleSpace = DensityUtils.dp2px(getContext(), 60);
        if (!(x < invisibleSpace)
                && !(x > (getWidth() - invisibleSpace))
                && !(y < invisibleSpace)
                && !(y > (getHeight() - invisibleSpace))
        ) {
            mControlView.setVisibility(GONE);
        }
    }

    private void delayClose() {
        // Removing the pending message first restarts the five-second countdown on each call
        // instead of queuing several hides.
        mHandler.removeMessages(1000);
        mHandler.sendEmptyMessageDelayed(1000, 5000);
        // When locked the panel stays hidden; the timer still runs and just hides it again.
        mControlView.setVisibility(MusixmatchConfig.isLocked() ? GONE : VISIBLE);
        updateAvatar();
    }

    private Metadata getMetaData() {
        return mDesktopLrcView.getAttachMetadata();
    }

    /**
     * Any message hides the panel; within this class only what 1000 is sent, from delayClose.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            mControlView.setVisibility(GONE);
        }
    };

    private void onCloseItemClicked() {
        DesktopLyricManager.getInstance().disableLyricsWindow();
    }

    private void onLockItemClicked() {
        // The locked flag is stored first, then the panel is hidden and the windows let touches
        // through.
        ToastUtils.makeText(Framework.getContext(), StringIds.lockedHintText).show();

        MusixmatchConfig.setLocked(true);
        mControlView.setVisibility(GONE);
        LyricWindow.applyLock();
    }

    private void onMinViewClicked() {
        DesktopLyricManager.getInstance().updateForLyricsChange();
    }

    private void onSettingItemClicked() {
        DesktopLyricManager.getInstance().setWindowMode(2);
    }

    private void onPlayOrPause() {
        // The manager refresh runs before the toggle, which uses the metadata attached to the
        // lyric view rather than the monitor's current one.
        DesktopLyricManager.getInstance().refreshWindow();
        MediaControls.togglePlayback(getContext(), getMetaData());
    }


    private void onPlayPrevious() {
        MediaControls.skipPrevious(getContext(), getMetaData());
    }

    private void onPlayNext() {
        MediaControls.skipNext(getContext(), getMetaData());
    }

    private void onShowAllClicked() {
        // Without attached metadata this falls back to the avatar action, which itself returns if
        // the monitor has no song either.
        Metadata metadata = getMetaData();
        if (metadata == null) {
            onAvatarClicked();
            return;
        }

        // A song whose lyric needs a search and has no user alias opens the alias input screen
        // with the metadata and cover path; every other case takes the avatar path.
        if (LyricHelper.needsSearch(metadata) && !LyricHelper.hasCustomAlias(metadata)) {
            Intent intent = new Intent(Framework.getContext(), SearchLyricInputAliasActivity.class);
            intent.putExtra("metadata", metadata);
            intent.putExtra("coverPath", metadata.getCoverFilePath());
            // The activity is started from the application context, hence NEW_TASK. CLEAR_TOP
            // closes activities above an already running copy so that copy is reused.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            Framework.getContext().startActivity(intent);
        } else {
            onAvatarClicked();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is inspected and the event is always passed on, so child views still
        // receive the touch that shows or hides the panel.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mControlView.isShown()) {
                checkInvisibleControlView(event);
            } else {
                delayClose();
            }
        }

        return super.dispatchTouchEvent(event);
    }

    private void switchFullLyricsWindow() {
        Intent intent = new Intent(getContext(), DesktopLyricActivity.class);
        // NEW_TASK with CLEAR_TASK starts the activity in a cleared task. The waiter gets a 5200
        // ms limit, and both callbacks do nothing.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        ActivityLaunchWaiter.getInstance().launch(getContext(), intent, new ActivityLaunchWaiter.LaunchCallback() {
            @Override
            public void onLaunchFailed() {
            }

            @Override
            public void onAppForeground() {
            }
        }, 5200L);
    }

    /**
     * 更新头像
     */
    private void updateAvatar() {
        // Without metadata the avatar keeps its previous visibility. Otherwise the cover path is
        // loaded circle-cropped, with the default cover as placeholder.
        if (getMetaData() == null) {
            return;
        }

        mAvatarIV.setVisibility(VISIBLE);
        Glide.with(getContext())
                .load(getMetaData().getCoverFilePath())
                .placeholder(DrawableIds.defaultCover)
                .apply(RequestOptions.circleCropTransform())
                .into(mAvatarIV);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows attachment, so the monitor drops this view once the window removes
        // it. The constructor's attach covers the song already playing.
        MediaMetadataMonitor.getInstance().addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MediaMetadataMonitor.getInstance().removeListener(this);
    }

    @Override
    public void onMetadataChanged(Metadata metadata, boolean isMetadataChanged, boolean isStatusChanged) {
        // Both flags are ignored; each callback re-attaches the metadata, even for a
        // play-state-only change.
        attachMetadata(metadata);
    }
}
