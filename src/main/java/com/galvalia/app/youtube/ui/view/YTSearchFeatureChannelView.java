/*
 * Shows a single featured-channel card with an avatar, a title, a description and three images,
 * and a click opens the channel detail screen. The card starts hidden, and the constructor sizes
 * its left image to a square of 95% of the screen width. update fills the card from a
 * YTSearchFeatureChannel, loads each non-empty image URL through Glide, and makes the card
 * visible.
 */
package com.galvalia.app.youtube.ui.view;

import app.resids.DrawableRes;
import app.resids.LayoutIds2;
import app.resids.ViewIds;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvalia.app.youtube.api.model.YTSearchFeatureChannel;
import com.galvalia.app.youtube.ui.YTChannelDetailActivity;
import com.bumptech.glide.Glide;
import com.dalmelia.lib.uitls.ThreadUtils;

import app.image.AvatarModel;

public class YTSearchFeatureChannelView extends LinearLayout {

    private ImageView avatarIV;
    private TextView nameTV;
    private TextView subTitleTV;
    private ImageView leftIV;
    private ImageView topRightTV;
    private ImageView bottomRightTV;

    public YTSearchFeatureChannelView(Context context) {
        this(context, null);
    }

    public YTSearchFeatureChannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds2.yt_search_feature_channel_view, this);
        bindView(this);

        setVisibility(GONE);

        ViewGroup.LayoutParams layoutParams = leftIV.getLayoutParams();
        // Both sides use 0.95 times the screen width, truncated to int; for a 1080-pixel-wide
        // screen that gives a 1026 by 1026 image.
        layoutParams.width = (int) (ThreadUtils.getScreenWidth(context) * 0.95);
        layoutParams.height = (int) (ThreadUtils.getScreenWidth(context) * 0.95);
        leftIV.setLayoutParams(layoutParams);
    }

    private void bindView(View view) {
        avatarIV = view.findViewById(ViewIds.avatarIV);
        nameTV = view.findViewById(ViewIds.nameTV);
        subTitleTV = view.findViewById(ViewIds.subTitleTV);
        leftIV = view.findViewById(ViewIds.leftIV);
        topRightTV = view.findViewById(ViewIds.topRightTV);
        bottomRightTV = view.findViewById(ViewIds.bottomRightTV);
    }

    public void update(YTSearchFeatureChannel channel) {
        // A null channel, or one without ytChannel, returns early and leaves the card in its
        // current state. The card stays hidden if no earlier update succeeded.
        if (channel == null || channel.ytChannel == null) {
            return;
        }

        setVisibility(VISIBLE);
        nameTV.setText(channel.ytChannel.title);
        subTitleTV.setText(channel.description);
        // Each image is loaded only when its URL is non-empty; an empty URL skips the load and
        // leaves that ImageView's current drawable untouched.
        if (!TextUtils.isEmpty(channel.ytChannel.avatar)) {
            Glide.with(this)
                    .load(new AvatarModel(channel.ytChannel.avatar))
                    .placeholder(DrawableRes.placeholder)
                    .into(avatarIV);
        }

        if (!TextUtils.isEmpty(channel.leftImg)) {
            Glide.with(this)
                    .load(new AvatarModel(channel.leftImg))
                    .placeholder(DrawableRes.placeholder)
                    .into(leftIV);
        }

        if (!TextUtils.isEmpty(channel.topRightImg)) {
            Glide.with(this)
                    .load(new AvatarModel(channel.topRightImg))
                    .placeholder(DrawableRes.placeholder)
                    .into(topRightTV);
        }

        if (!TextUtils.isEmpty(channel.bottomRightImg)) {
            Glide.with(this)
                    .load(new AvatarModel(channel.bottomRightImg))
                    .placeholder(DrawableRes.placeholder)
                    .into(bottomRightTV);
        }
        // Each successful update replaces the click listener, so a tap opens the detail screen for
        // the most recent channel passed in, with its ytChannel under the "channel" extra.
        setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), YTChannelDetailActivity.class);
            intent.putExtra("channel", channel.ytChannel);
            getContext().startActivity(intent);
        });
    }
}
