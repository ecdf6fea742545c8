/*
 * Binds one YTItem to a feature tile: title, duration, info text, a thumbnail built from the video
 * id and the channel avatar, with both images loaded through Glide. Live items swap the duration
 * label for the live label. updateData also sets the whole view's click listener so that a tap
 * plays that item. Each call replaces the listener from an earlier call.
 */
package com.galvalia.app.youtube.ui.view;

import app.image.AvatarModel;

import api.ApiUrls;

import app.resids.DrawableRes;
import app.resids.LayoutIds2;
import app.resids.ViewIds;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvalia.app.youtube.api.model.YTItem;
import com.bumptech.glide.Glide;

import ytutil.YTPlaybackHelper;

public class YTFeatureVideoView extends LinearLayout {

    public YTFeatureVideoView(Context context) {
        this(context, null);
    }

    public YTFeatureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds2.featureVideo, this);
        bindView(this);
    }

    private void bindView(View root) {
        snapshotIV = root.findViewById(ViewIds.snapshotIV);
        durationTV = root.findViewById(ViewIds.durationTV);
        channelAvatarIV = root.findViewById(ViewIds.channelAvatarIV);
        titleTV = root.findViewById(ViewIds.titleTV);
        infoTV = root.findViewById(ViewIds.infoTV);
        liveTV = root.findViewById(ViewIds.liveTV);
    }

    public void updateData(YTItem item) {
        titleTV.setText(item.title);
        durationTV.setText(item.duration);
        infoTV.setText(item.createInfoText());
        // Exactly one of the duration label and the live label is visible at a time.
        durationTV.setVisibility(item.isLive ? GONE : VISIBLE);
        liveTV.setVisibility(item.isLive ? VISIBLE : GONE);
        // The thumbnail URL is the API's thumbnail format string filled in with the video id. A
        // placeholder shows until the image loads.
        Glide.with(getContext())
                .load(String.format(ApiUrls.getThumbnailUrlFormat(), item.videoId))
                .placeholder(DrawableRes.placeholderThumbnail)
                .into(snapshotIV);
        // With no channel, or an empty avatar, the placeholder is set directly. A view reused for
        // a new item therefore does not keep the previous item's avatar.
        if (item.channel != null && !TextUtils.isEmpty(item.channel.avatar)) {
            Glide.with(getContext())
                    .load(new AvatarModel(item.channel.avatar))
                    .placeholder(DrawableRes.placeholderAvatar)
                    .into(channelAvatarIV);
        } else {
            channelAvatarIV.setImageResource(DrawableRes.placeholderAvatar);
        }

        // The lambda captures this item, so after several calls a tap plays the item from the
        // latest one.
        setOnClickListener(v -> {
            YTPlaybackHelper.play(getContext(), item);
        });
    }

    private ImageView snapshotIV;
    private TextView durationTV;
    private ImageView channelAvatarIV;
    private TextView titleTV;
    private TextView infoTV;
    private TextView liveTV;
}
