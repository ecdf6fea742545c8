/*
 * Renders a channel's header banner, avatar, name, info line, description and subscribe label.
 * updateInfo must run before any click, because it stores the channel that the handlers read. The
 * name, info and description open an about activity with the channel as an extra. The action label
 * opens the channel's web page if an app can handle it. Each image loads through Glide with a
 * quarter-size thumbnail request, made by rewriting the size token in the image URL and shown
 * until the full image arrives.
 */
package com.galvalia.app.youtube.ui.view;

import app.image.AvatarModel;

import app.resids.DrawableRes;
import app.resids.LayoutIds2;
import app.resids.StringRes;
import app.resids.ViewIds;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvalia.app.youtube.api.model.YTChannel;
import com.torlabex.download.engine.util.PatternCache;
import com.galvalia.app.youtube.ui.YTChannelAboutActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.logger.SLogger;
import toast.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YTChannelDetailView extends LinearLayout {
    /**
     * Prefixes used to rebuild the size token that the matching patterns in updateInfo capture.
     */
    private static final String AVATAR_SCALE_PREFIX = "=s";
    private static final String HEADER_SCALE_PREFIX = "=w";

    private ImageView mHeaderIV;
    private ImageView mAvatarIV;
    private TextView mNameTV;
    private TextView mInfoTV;
    private TextView mDescriptionTV;
    private TextView mActionTV;
    private YTChannel mYtChannel;

    public YTChannelDetailView(Context context) {
        this(context, null);
    }

    public YTChannelDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds2.channelDetailLayout, this);
        bindView(this);
    }

    private void bindView(View view) {
        mHeaderIV = view.findViewById(ViewIds.headerIV);
        mAvatarIV = view.findViewById(ViewIds.avatarIV);
        mNameTV = view.findViewById(ViewIds.nameTV);
        mInfoTV = view.findViewById(ViewIds.infoTV);
        mDescriptionTV = view.findViewById(ViewIds.descriptionTV);
        mActionTV = view.findViewById(ViewIds.actionTV);

        mDescriptionTV.setOnClickListener(v -> onAboutClicked());
        mNameTV.setOnClickListener(v -> onAboutClicked());
        mInfoTV.setOnClickListener(v -> onAboutClicked());
        mActionTV.setOnClickListener(v -> onActionClicked());
    }

    /**
     * Takes the first number captured by patternText, divides it by 4 with integer division and
     * replaces every occurrence of prefix+number in the URL. Example: with "=s(\d+?)-" and "=s", a
     * URL containing "=s800-" becomes "=s200-", and 90 becomes 22. With no match, or a number that
     * does not fit in an int, the URL is returned unchanged and the error is logged.
     */
    private static String getScaleUrl(String url, String patternText, String prefix) {
        Pattern pattern = PatternCache.getCachedPattern(patternText);
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            try {
                int size = Integer.parseInt(matcher.group(1));
                int scaledSize = size / 4;
                String oldScaleText = prefix + size;
                String newScaleText = prefix + scaledSize;
                return url.replace(oldScaleText, newScaleText);
            } catch (Exception e) {
                SLogger.e("cale url error", e);
            }
        }

        return url;
    }

    private void onAboutClicked() {
        Intent intent = new Intent(getContext(), YTChannelAboutActivity.class);
        // Passing the channel object as an extra compiles only because YTChannel is Parcelable or
        // Serializable.
        intent.putExtra("channel", mYtChannel);
        getContext().startActivity(intent);
    }

    private void onActionClicked() {
        // An empty or null channel id shows an error toast instead of opening a malformed link.
        if (TextUtils.isEmpty(mYtChannel.channelId)) {
            ToastUtils.error(Framework.getContext(), StringRes.cannotOpenLink).show();
            return;
        }

        Intent channelIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.youtube.com/channel/" + mYtChannel.channelId));
        // Checking resolveActivity first avoids the exception startActivity would throw when no
        // installed app handles the link.
        if (channelIntent.resolveActivity(getContext().getPackageManager()) != null) {
            getContext().startActivity(channelIntent);
        } else {
            ToastUtils.error(Framework.getContext(), StringRes.cannotOpenLink).show();
        }
    }

    private void updateSubscribeStatus(boolean subscribed) {
        // The selected state is set to match the text, so both change together.
        mActionTV.setText(subscribed ? StringRes.subscribed : StringRes.subscribe);
        mActionTV.setSelected(subscribed);
    }

    public void updateInfo(YTChannel channel) {
        mYtChannel = channel;
        mNameTV.setText(channel.title);
        mInfoTV.setText(channel.createInfoText());
        // Falls back to a fixed no-description string when the description is empty or null.
        if (!TextUtils.isEmpty(channel.getDescription())) {
            mDescriptionTV.setText(channel.getDescription());
        } else {
            mDescriptionTV.setText(StringRes.noDescription);
        }
        updateSubscribeStatus(channel.subscribed);

        // When the avatar is empty nothing loads, so the image view keeps whatever it already
        // showed.
        if (!TextUtils.isEmpty(channel.avatar)) {
            RequestBuilder<Drawable> thumbnailRequest = Glide.with(getContext())
                    .load(new AvatarModel(getScaleUrl(channel.avatar, "=s(\\d+?)-", AVATAR_SCALE_PREFIX)));
            Glide.with(getContext())
                    .load(new AvatarModel(channel.avatar))
                    .thumbnail(thumbnailRequest)
                    .placeholder(DrawableRes.avatarPlaceholder)
                    .into(mAvatarIV);
        }

        // The header is made visible only when present. It is not hidden here when empty, so its
        // visibility carries over from the layout or an earlier call.
        if (!TextUtils.isEmpty(channel.header)) {
            mHeaderIV.setVisibility(View.VISIBLE);
            // The header thumbnail scales the width token ("=w") the same way the avatar scales
            // its size token.
            RequestBuilder<Drawable> thumbnailRequest = Glide.with(getContext())
                    .load(new AvatarModel(getScaleUrl(channel.header, "=w(\\d+?)-", HEADER_SCALE_PREFIX)));

            Glide.with(getContext())
                    .load(new AvatarModel(channel.header))
                    .thumbnail(thumbnailRequest)
                    .placeholder(DrawableRes.headerPlaceholder)
                    .into(mHeaderIV);
        }
    }
}
