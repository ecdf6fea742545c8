/*
 * Shows the thumbnail for one media item, either as a square music cover or as a wide video frame.
 * It can overlay a shorts frame, a playing animation, an index label, a hidden marker and a
 * download status. Sizes are read from dimension resources in the constructor, and the small
 * styleable attribute can shrink the music cover. Callers set setShowHiddenStatus and
 * setShowIndex, then call updateStatus on each bind; detaching from the window stops the playing
 * animation.
 */
package com.galvalia.music.base.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.util.ThumbnailLoader;

import resources.DimenIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StyleableAttrs;
import resources.ViewIds;

public class MusicCoverView extends LinearLayout {
    private PlayingView mPlayingView;
    private ImageView mMusicSnapshotIV;
    private ImageView mVideoSnapshotIV;
    private View mMusicMaskView;
    private View mVideoMaskView;
    private Size mVideoSize;
    private Size mMusicSize;
    private TextView indexTV;
    private View hiddenIV;
    /**
     * Defaults to true, so the hidden marker can appear unless a caller turns it off.
     */
    private boolean showHiddenStatus = true;
    private ImageView shortVideoSnapshotIV;
    private Size mShortsVideoSize;
    private DownloadStatusView downloadStatusView;

    public MusicCoverView(Context context) {
        this(context, null);
    }

    public MusicCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mVideoSize = new Size(getResources().getDimensionPixelSize(DimenIds.videoCoverWidth), getResources().getDimensionPixelSize(DimenIds.videoCoverHeight));
        mMusicSize = new Size(getResources().getDimensionPixelSize(DimenIds.musicCoverSize), getResources().getDimensionPixelSize(DimenIds.musicCoverSize));
        // The shorts frame has its own width but shares the video frame's height.
        mShortsVideoSize = new Size(getResources().getDimensionPixelSize(DimenIds.shortsCoverWidth), getResources().getDimensionPixelSize(DimenIds.videoCoverHeight));

        LayoutInflater.from(context).inflate(LayoutIds.musicCoverView, this);
        bindView(this);

        // The attributes are read after inflation because the small option resizes views bound
        // just above; the TypedArray is recycled once the flag is copied out.
        TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableAttrs.musicCoverView);
        boolean small = a.getBoolean(StyleableAttrs.musicCoverViewSmall, false);
        a.recycle();
        // Only the music cover and its mask shrink; video and shorts sizes stay unchanged.
        if (small) {
            mMusicSize = new Size(getResources().getDimensionPixelSize(DimenIds.smallMusicCoverSize), getResources().getDimensionPixelSize(DimenIds.smallMusicCoverSize));
            adjustViewSize(mMusicMaskView, mMusicSize);
            adjustViewSize(mMusicSnapshotIV, mMusicSize);
        }
    }

    private void adjustViewSize(View view, Size size) {
        // This needs layout params the view already has from the inflated layout.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = size.getWidth();
        lp.height = size.getHeight();
        view.setLayoutParams(lp);
    }

    private void bindView(View view) {
        mMusicSnapshotIV = view.findViewById(ViewIds.musicSnapshotIV);
        mVideoSnapshotIV = view.findViewById(ViewIds.videoSnapshotIV);
        shortVideoSnapshotIV = view.findViewById(ViewIds.shortVideoSnapshotIV);
        mPlayingView = view.findViewById(ViewIds.playingView);
        mMusicMaskView = view.findViewById(ViewIds.musicMaskView);
        mVideoMaskView = view.findViewById(ViewIds.videoMaskView);
        indexTV = view.findViewById(ViewIds.indexTV);
        hiddenIV = view.findViewById(ViewIds.hiddenIV);
        downloadStatusView = view.findViewById(ViewIds.downloadStatusView);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the playing animation once the view leaves the window.
        mPlayingView.stop();
    }

    public void setShowHiddenStatus(boolean show) {
        this.showHiddenStatus = show;
    }

    /**
     * A null or empty index hides the label.
     */
    public void setShowIndex(String index) {
        indexTV.setText(index);
        indexTV.setVisibility(TextUtils.isEmpty(index) ? View.GONE : View.VISIBLE);
    }

    public void updateStatus(MusicItemInfo itemInfo, boolean playing, boolean video) {
        // The hidden marker needs all three conditions: the item is hidden, the caller allows the
        // marker, and the item is a video.
        hiddenIV.setVisibility(itemInfo.isHidden && showHiddenStatus && itemInfo.isVideo() ? View.VISIBLE : View.GONE);
        downloadStatusView.attach(itemInfo);
        // The video flag comes from the caller, not from itemInfo, and selects the snapshot view,
        // size and placeholder. Example: with video false, mMusicSnapshotIV is shown and the
        // thumbnail loads at mMusicSize with the music placeholder.
        mMusicSnapshotIV.setVisibility(video ? View.GONE : View.VISIBLE);
        mVideoSnapshotIV.setVisibility(video ? View.VISIBLE : View.GONE);

        Size size = video ? mVideoSize : mMusicSize;
        ImageView iv = video ? mVideoSnapshotIV : mMusicSnapshotIV;
        int placeholderId = video ? DrawableIds.videoPlaceholder : DrawableIds.musicPlaceholder;
        ThumbnailLoader.loadThumbnailSized(getContext(), itemInfo, iv, placeholderId, size);

        View mask = video ? mVideoMaskView : mMusicMaskView;
        // Mask visibility is set in stages: the music mask is cleared here, the video mask follows
        // the shorts flag, and then playing makes the mask chosen above visible. When not playing,
        // neither mask is changed again.
        mMusicMaskView.setVisibility(View.GONE);

        mVideoMaskView.setVisibility(itemInfo.isShortsVideo() ? View.VISIBLE : View.GONE);
        shortVideoSnapshotIV.setVisibility(itemInfo.isShortsVideo() ? View.VISIBLE : View.GONE);
        if (itemInfo.isShortsVideo()) {
            // The shorts frame reuses the placeholder chosen by the video flag but loads at the
            // shorts size.
            ThumbnailLoader.loadThumbnailSized(getContext(), itemInfo, shortVideoSnapshotIV, placeholderId, mShortsVideoSize);
        }
        if (playing) {
            mPlayingView.start();
            mPlayingView.setVisibility(View.VISIBLE);
            mask.setVisibility(View.VISIBLE);
        } else {
            // When not playing, the animation is stopped and its view removed from layout.
            mPlayingView.stop();
            mPlayingView.setVisibility(View.GONE);
        }
    }
}
