/*
 * An overlay that reflects the player's state with a loading panel or an error panel, and hides
 * itself once play, pause or progress is reported. It receives parse, playback, loading and error
 * callbacks through its YTAbsPlayView base. Loading is shown through a main-looper Handler message
 * so that it can be delayed or cancelled. The error and dismiss paths first remove any pending
 * message, so a late message cannot bring the loading panel back. Tapping the error panel replays
 * the player's current item.
 */
package com.galvalia.app.youtube.ui.view;

import app.resids.LayoutIds2;
import app.resids.ViewIds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.model.BaseSourceInfo;
import com.torlabex.download.engine.player.MediaPlayer;

public class YTPlayStatusView extends YTAbsPlayView {
    public YTPlayStatusView(Context context) {
        this(context, null);
    }

    public YTPlayStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds2.playStatus, this);
        bindView(this);
    }

    private void bindView(View root) {
        mLoadingVG = root.findViewById(ViewIds.loadingVG);
        mErrorVG = root.findViewById(ViewIds.errorContainer);
        mRetryTV = root.findViewById(ViewIds.retryTV);
        mErrorMessageTV = root.findViewById(ViewIds.errorMessageTV);

        mErrorVG.setOnClickListener(v -> {
            onRetryClicked();
        });
    }

    @Override
    public void onParseStart(MusicItemInfo item) {
        super.onParseStart(item);
        showLoading();
    }

    @Override
    public void onParseFail(MusicItemInfo item, int reason) {
        showError();
    }

    @Override
    public void onPlay(MusicItemInfo item) {
        dismissLoading();
    }

    @Override
    public void onPause(MusicItemInfo item) {
        dismissLoading();
    }

    /**
     * Does nothing when the player has no current item. Otherwise it replays that item using the
     * player's current mode.
     */
    private void onRetryClicked() {
        MusicItemInfo info = MediaPlayer.getInstance().getCurrentItem();
        if (info != null) {
            MediaPlayer.getInstance().playWithCurrentMode(info);
        }
    }

    @Override
    public void onLoadingStatusChanged(boolean isLoading) {
        if (isLoading) {
            showLoading();
        } else {
            dismissLoading();
        }
    }

    @Override
    public void onPlayProgress(BaseSourceInfo info, int duration, int currentPosition, int bufferPosition) {
        // Each progress report hides the whole overlay. The loading and error panels keep their
        // own visibility.
        this.setVisibility(GONE);
    }

    @Override
    public void onErrorEvent(int errorType) {
        // This one error code triggers an automatic replay, but only while the YouTube player is
        // active. Every other case shows the error panel.
        if (errorType == -78000 && MediaPlayer.getInstance().isYoutubePlayer()) {
            onRetryClicked();
        } else {
            showError();
        }
    }

    private void showError() {
        mHandler.removeMessages(MSG_SHOW_LOADING);
        setVisibility(VISIBLE);
        mLoadingVG.setVisibility(GONE);
        mErrorVG.setVisibility(VISIBLE);
    }

    private void showLoading() {
        mHandler.removeMessages(MSG_SHOW_LOADING);
        // isYTVideo always returns true, so the delay is always 0 and the message runs on a later
        // pass of the main loop. Removing the message first keeps at most one pending.
        mHandler.sendEmptyMessageDelayed(MSG_SHOW_LOADING, isYTVideo() ? 0 : 100);
    }

    private void innerShowLoading() {
        setVisibility(VISIBLE);
        mLoadingVG.setVisibility(VISIBLE);
        mErrorVG.setVisibility(GONE);
    }

    private boolean isYTVideo() {
        return true;
    }

    private void dismissLoading() {
        mHandler.removeMessages(MSG_SHOW_LOADING);
        mLoadingVG.setVisibility(GONE);
        // Only the loading panel is reset here. The error panel keeps its visibility and is hidden
        // along with the whole view.
        setVisibility(GONE);
    }

    private ViewGroup mLoadingVG;
    private ViewGroup mErrorVG;
    private TextView mRetryTV;
    private TextView mErrorMessageTV;

    /**
     * Each instance picks a random message code from 0 to 999. The handler below matches only that
     * code.
     */
    private final int MSG_SHOW_LOADING = (int) (Math.random() * 1000);
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SHOW_LOADING) {
                innerShowLoading();
            }
        }
    };
}
