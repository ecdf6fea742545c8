/*
 * Overlay for a player that shows a loading panel, an error panel with a retry action, and a
 * bandwidth label. Callbacks inherited from AbsPlayView drive it: parse start and loading changes
 * call showLoading or dismissLoading, errors and parse failures call showError, and any progress
 * update hides the whole view. showLoading defers the panel through mHandler, and dismissLoading
 * and showError first remove that pending message so an earlier request cannot reopen the panel.
 * Bandwidth arrives over EventBus only between attach and detach, and mMusicItemInfo from the base
 * class decides which action the error panel offers.
 */
package com.galvalia.music.base.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.galvalia.music.base.lyrics.view.AbsPlayView;
import com.galvalia.music.base.util.MediaProbeHelper;
import com.galvalia.music.base.util.MusicUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.event.BandwidthEvent;
import com.torlabex.download.engine.model.BaseSourceInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.util.DownloadUtils;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityUtils;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.ThreadUtils;

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;

import java.io.File;

import com.dalmelia.lib.uitls.NetUtil;

import org.greenrobot.eventbus.ThreadMode;

import res.ViewIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.StyleableAttrs;

import toast.ToastUtils;

public class PlayStatusView extends AbsPlayView {
    private ViewGroup mLoadingVG;
    private ViewGroup mErrorVG;
    private TextView mErrorDescTV;
    private TextView mRetryTV;
    private TextView bandwidthTV;
    private TextView mErrorMessageTV;
    /**
     * What-code for the deferred loading message, fixed at construction to a value from 0 to 999;
     * it is only sent to and compared in this view's own handler.
     */
    private final int MSG_SHOW_LOADING = (int) (Math.random() * 1000);

    // Shows the loading view after a short delay so quick loads don't flash it
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SHOW_LOADING) {
                innerShowLoading();
            }
        }
    };

    public PlayStatusView(Context context) {
        this(context, null);
    }

    public PlayStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds.view_play_status, this);
        bindView(this);
        // Outside advanced mode the description is replaced here; showError still overwrites it
        // for local files.
        if (!ActivityUtils.isAdvancedMode()) {
            mErrorDescTV.setText(StringIds.play_error_desc);
        }

        @SuppressLint("Recycle") TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.PlayStatusView);
        typedArray.recycle();
    }

    private boolean isYTVideo() {
        return MediaPlayer.getInstance().isYoutubeVideo();
    }

    private void bindView(View root) {
        mLoadingVG = root.findViewById(ViewIds.loading_vg);
        mErrorVG = root.findViewById(ViewIds.error_vg);
        mErrorDescTV = root.findViewById(ViewIds.error_desc_tv);
        mRetryTV = root.findViewById(ViewIds.retry_tv);
        bandwidthTV = root.findViewById(ViewIds.bandwidth_tv);
        mErrorMessageTV = root.findViewById(ViewIds.error_message_tv);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with unregister in onDetachedFromWindow, so onBandwidthEvent receives events only
        // while the view is attached.
        EventBus.getDefault().register(this);
    }

    /**
     * Runs on the main thread so it may touch the TextView; an estimate of zero or less hides the
     * label, while a positive one shows the formatted speed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBandwidthEvent(BandwidthEvent event) {
        bandwidthTV.setText(DownloadUtils.formatSpeed(event.getBitrateEstimate()));
        if (event.getBitrateEstimate() <= 0) {
            bandwidthTV.setVisibility(GONE);
        } else {
            bandwidthTV.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onErrorEvent(int code) {
        // Code -78000 for an isYoutubeVideo item with a network available restarts playback at
        // once and shows no error panel.
        if (code == -78000 && MediaPlayer.getInstance().isYoutubeVideo()
                && NetUtil.isNetworkAvailable(Framework.getContext())) {
            onRetryClicked();
            return;
        }

        // For codes -88011 and -88015, a current item that is not a local file is passed to
        // MusicDbHelper.addItemToPlaylist before the error is shown.
        if (code == -88011 || code == -88015) {
            if (mMusicItemInfo != null && !mMusicItemInfo.isLocalFile()) {
                MusicDbHelper.addItemToPlaylist(getContext(), Integer.MAX_VALUE, mMusicItemInfo);
            }
        }

        // Only -78000 asks for the search action; every other code keeps the plain retry unless
        // the item is local.
        showError(code, code == -78000);
    }


    @Override
    public void onLoadingStatusChanged(boolean loading) {
        if (loading) {
            showLoading();
        } else {
            dismissLoading();
        }
    }

    @Override
    public void onParseFail(MusicItemInfo itemInfo, int errorCode) {
        // Parse failures carry no player code, so -1 is passed; errorCode 1111 alone asks for the
        // search action.
        showError(-1, errorCode == 1111);
    }

    @Override
    public void onParseStart(MusicItemInfo itemInfo) {
        super.onParseStart(itemInfo);
        showLoading();
    }

    @Override
    public void onPlayProgress(BaseSourceInfo sourceInfo, int position, int duration, int bufferedPercentage) {
        // Any progress report hides the whole overlay, whether it shows loading or an error.
        setVisibility(GONE);
    }

    private void showLoading() {
        // Removing first leaves at most one pending message, so repeated calls restart the delay:
        // 100 ms normally, 0 ms when isYTVideo is true.
        mHandler.removeMessages(MSG_SHOW_LOADING);
        mHandler.sendEmptyMessageDelayed(MSG_SHOW_LOADING, isYTVideo() ? 0 : 100);
    }

    private void innerShowLoading() {
        // Reached only through the handler; hiding the error panel here keeps the two panels from
        // showing together.
        setVisibility(VISIBLE);
        mLoadingVG.setVisibility(VISIBLE);
        mErrorVG.setVisibility(GONE);
    }

    private void dismissLoading() {
        mHandler.removeMessages(MSG_SHOW_LOADING);
        // The hide waits 500 ms when isYTVideo is true and 0 ms otherwise; the outer view stays
        // visible if the error panel is showing, so an error that arrived meanwhile stays on
        // screen.
        ThreadUtils.postDelayed(() -> {
            mLoadingVG.setVisibility(GONE);
            if (!mErrorVG.isShown()) {
                setVisibility(GONE);
            }
        }, isYTVideo() ? 500 : 0);
    }

    /**
     * Text and click action are set in layers, each later rule overriding the one before: plain
     * retry, then search when showRetry is true and an item exists, then open-with for a local
     * item.
     */
    public void showError(int code, boolean showRetry) {
        mHandler.removeMessages(MSG_SHOW_LOADING);
        mLoadingVG.setVisibility(GONE);
        mErrorVG.setVisibility(VISIBLE);
        mErrorMessageTV.setText(showRetry ? StringIds.video_unavailable : StringIds.play_error);

        // Codes -99000 and -78000 replace the message picked from showRetry.
        if (code == -99000) {
            mErrorMessageTV.setText(StringIds.video_not_found);
        }

        if (code == -78000) {
            mErrorMessageTV.setText(StringIds.network_error);
        }

        setVisibility(VISIBLE);

        mRetryTV.setText(StringIds.retry);
        // The default action restarts the player's current item, which is read at click time
        // rather than taken from mMusicItemInfo.
        mRetryTV.setOnClickListener(v -> onRetryClicked());

        if (mMusicItemInfo != null && showRetry) {
            mRetryTV.setText(MediaPlayer.getInstance().isVideoMode() ? StringIds.search_video : StringIds.search_song);
            mRetryTV.setOnClickListener(v -> {
                // Video mode, or a config without supportYTMSearch, uses the general keyword
                // search; otherwise openYtmSearch opens with the item's query.
                if (MediaPlayer.getInstance().isVideoMode() || !Framework.getConfig().supportYTMSearch()) {
                    MusicUtils.openSearchWithKeyword(getContext(), mMusicItemInfo.getQuery());
                } else {
                    MusicUtils.openYtmSearch(getContext(), mMusicItemInfo.getQuery(), true);
                }
            });
            SLogger.wu("video unavailable", "videoId", mMusicItemInfo.ytVideoId);
        }

        // Local files get their own description and an action that opens the file in another app
        // through a FileProvider content Uri.
        if (mMusicItemInfo != null && mMusicItemInfo.isLocalFile()) {
            mErrorDescTV.setText(StringIds.local_file_error_desc);
            mRetryTV.setText(StringIds.open_with);
            mRetryTV.setOnClickListener(v -> {
                try {
                    File file = new File(mMusicItemInfo.getLocalFilePath());
                    Uri uri = FileProvider.getUriForFile(getContext(), BaseConstants.FILE_PROVIDER_AUTHORITY, file);
                    ActivityUtils.openFile(getContext(), uri);
                } catch (Exception e) {
                    // Any failure building the Uri or opening the file shows a play_error toast
                    // instead of propagating from the click.
                    ToastUtils.error(Framework.getContext(), StringIds.play_error).show();
                }
            });
        }

        if (mMusicItemInfo != null && mMusicItemInfo.isLocalFile()) {
            // Runs on every error for a local item, after the panel is already set up.
            MediaProbeHelper.probeLocalFile(mMusicItemInfo);
        }
    }

    private void onRetryClicked() {
        MusicItemInfo itemInfo = MediaPlayer.getInstance().getCurrentItem();
        // Does nothing when the player has no current item.
        if (itemInfo != null) {
            MediaPlayer.getInstance().restart(itemInfo);
        }
    }
}
