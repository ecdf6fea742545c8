/*
 * Shows a preview of one media item: a Glide-loaded poster at full screen width, with an
 * InsVideoView over it for videos. While attached, each instance listens for the local
 * ACTION_PLAY_VIDEO broadcast, which carries the item as the serializable extra "item". The
 * instance whose item equals the broadcast item shows its player and plays. Every other attached
 * video instance pauses its player, so at most the matching views play.
 */
package com.torlabex.instagram.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.torlabex.download.engine.model.SourceInfo;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ThreadUtils;

import res.Drawables;
import res.Ids;
import res.Layouts;

public class InsPreviewItemView extends RelativeLayout {
    public static final String ACTION_PLAY_VIDEO = "com.torlabex.action.item.play.video";
    private ImageView mPhotoIV;
    private InsVideoView mVideoView;
    private VideoActionReceiver mVideoActionReceiver;
    /**
     * Set by the constructor, restored from mBoundMediaItem on each attach and cleared on detach,
     * so a detached view ignores play broadcasts.
     */
    private SourceInfo.MediaItem mCurrentMediaItem;
    private final SourceInfo.MediaItem mBoundMediaItem;

    public InsPreviewItemView(Context context) {
        this(context, null);
    }

    public InsPreviewItemView(Context context, SourceInfo.MediaItem mediaItem) {
        super(context);

        LayoutInflater.from(context).inflate(Layouts.view_ins_preview_item, this);
        bindView(this);

        mCurrentMediaItem = mediaItem;
        mBoundMediaItem = mediaItem;
        // With a null item, the view keeps the inflated layout with no poster, no video flag and
        // no size change.
        if (mediaItem == null) {
            return;
        }

        // 显示视频标记
        mVideoView.setVisibility(mediaItem.isVideo() ? VISIBLE : GONE);

        // 加载封面
        Glide.with(context).load(mediaItem.posterUrl).placeholder(Drawables.poster_default).into(mPhotoIV);

        // 图片和视频设置宽高
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) mPhotoIV.getLayoutParams();
        layoutParams.width = ThreadUtils.getScreenWidth(context);
        // The height keeps the item's aspect: a 1080-pixel screen with radio 1.5 gives 1080 / 1.5
        // = 720 pixels.
        layoutParams.height = (int) (layoutParams.width / mediaItem.radio);
        mPhotoIV.setLayoutParams(layoutParams);
        // The video view receives the same LayoutParams object, so it matches the poster's size.
        mVideoView.setLayoutParams(layoutParams);
    }

    private void bindView(View parent) {
        mPhotoIV = parent.findViewById(Ids.photo_iv);
        mVideoView = parent.findViewById(Ids.ins_video_view);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        mCurrentMediaItem = mBoundMediaItem;
        mVideoActionReceiver = new VideoActionReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_PLAY_VIDEO);
        // Registration and unregistration both use the Framework context, so they reach the same
        // LocalBroadcastManager instance.
        LocalBroadcastManager.getInstance(Framework.getContext()).registerReceiver(mVideoActionReceiver, intentFilter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mVideoActionReceiver != null) {
            LocalBroadcastManager.getInstance(Framework.getContext()).unregisterReceiver(mVideoActionReceiver);
            mVideoActionReceiver = null;
        }

        mCurrentMediaItem = null;
    }

    public void onReceivePlayAction(SourceInfo.MediaItem item) {
        // Non-video items are ignored, so a broadcast for an image never pauses a playing video.
        if (!item.isVideo()) {
            return;
        }

        if (mCurrentMediaItem != null) {
            if (mCurrentMediaItem.equals(item)) {
                mVideoView.setVisibility(VISIBLE);
                mVideoView.play(item.getPlayUrl());
            } else {
                // InsVideoView.stop only pauses, and only when the player is playing.
                mVideoView.stop();
            }
        }
    }

    class VideoActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without an item is dropped before the action is checked.
            SourceInfo.MediaItem item = (SourceInfo.MediaItem) intent.getSerializableExtra("item");
            if (item == null) {
                return;
            }
            String action = intent.getAction();
            if (ACTION_PLAY_VIDEO.equals(action)) {
                onReceivePlayAction(item);
            }
        }
    }
}
