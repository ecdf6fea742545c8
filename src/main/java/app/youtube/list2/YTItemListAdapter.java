/*
 * Feeds a mixed YouTube list into AdListAdapter. Here each data item is mapped to a video, shorts
 * or reel group row, then inflated and bound, while the base class handles ads using the interval
 * and provider built here. Taps lead to playback, channel detail, a download option dialog or the
 * reel web view screen. Several branches read the same Framework config flags. When isFakeStatus
 * is on and isYTPlayModeWhenFakeStatus is off, avatars are hidden, the channel title leaves the
 * subtitle, and meta or avatar taps play the video instead of opening the channel.
 */
package app.youtube.list2;

import app.resids.DrawableRes;
import app.resids.LayoutIds2;
import app.resids.StringRes;
import app.resids.ViewIds;

import app.adlist.AdListAdapter;
import app.adlist.AdProvider;
import app.adlist.ListItem;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.admob.AdConstants;
import com.galvalia.app.admob.DefaultOnAdStatusListener;
import com.galvalia.app.admob.provider.DefaultAdProvider;
import com.galvalia.app.admob.util.AdUtil;
import com.galvalia.app.youtube.api.model.YTChannel;
import com.galvalia.app.youtube.api.model.YTItem;
import com.galvalia.app.youtube.api.model.YTReelAnchor;
import com.galvalia.app.youtube.api.model.YTReelGroup;
import com.galvalia.app.youtube.ui.YTChannelDetailActivity;
import com.galvalia.app.youtube.ui.YTReelWebViewActivity;
import com.galvalia.app.youtube.ui.view.YTReelGroupView;
import com.bumptech.glide.Glide;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ThreadUtils;

import ytutil.YTPlaybackHelper;
import app.dialog.ChooseOptionDialog;

import app.image.AvatarModel;
import config.RemoteConfig;
import api.ApiUrls;
import toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class YTItemListAdapter extends AdListAdapter {

    /**
     * Spacing value handed to the base class through getAdInterval. It starts at 8 and can be
     * changed with setAdInterval.
     */
    private int adInterval = 8;

    public YTItemListAdapter(Context context, List dataList, int itemType) {
        super(context, dataList, itemType);
    }

    public void setAdInterval(int adInterval) {
        this.adInterval = adInterval;
    }

    @Override
    public int getAdInterval() {
        return adInterval;
    }

    @Override
    public AdProvider createAdProvider() {
        // The provider gets the full screen width and the width from getAdWidth, which is the
        // screen width scaled by the remote ratio.
        return new DefaultAdProvider(mContext, getAdUnit(), getScreenWidth(), getAdWidth());
    }

    @Override
    public int getDataItemViewType(int position) {
        // Reel groups are checked first, so a YTReelGroup always gets type 3 whatever its isShorts
        // flag. Other items get 2 when isShorts is set, else 1.
        YTItem item = (YTItem) getDataItem(position);
        if (item instanceof YTReelGroup) {
            return 3;
        }
        return item.isShorts ? 2 : 1;
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, ListItem data, int position) {
        bindViewHolder(holder, (YTItem) data, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        RecyclerView.ViewHolder holder = null;
        if (viewType == 2) {
            holder = new ShortsViewHolder(inflater.inflate(LayoutIds2.shortsItem, parent, false));
        } else if (viewType == 3) {
            holder = new ReelGroupViewHolder(inflater.inflate(LayoutIds2.reelGroupItem, parent, false));
        } else {
            // Any type other than 2 or 3 falls back to the video row.
            holder = new VideoViewHolder(inflater.inflate(LayoutIds2.videoItem, parent, false));
        }

        return holder;
    }

    public void bindViewHolder(RecyclerView.ViewHolder holder, YTItem item, int position) {
        // The cases match the codes from getDataItemViewType; a type outside 1 to 3 leaves the
        // holder unbound.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 1:
                bindVideo((VideoViewHolder) holder, position);
                break;
            case 2:
                bindShorts((ShortsViewHolder) holder, position);
                break;
            case 3:
                bindReelGroup((ReelGroupViewHolder) holder, position);
                break;
        }
    }

    private void bindVideo(VideoViewHolder holder, int position) {
        YTItem item = (YTItem) getDataItem(position);
        holder.titleView.setText(item.title);
        holder.durationView.setText(item.duration);
        holder.metaView.setText(buildSubtitle(item));
        // Live items hide the duration and show the badge instead; isLiving then chooses the
        // live-now text over the upcoming text.
        holder.durationView.setVisibility(!item.isLive ? View.VISIBLE : View.GONE);
        holder.liveBadgeView.setVisibility(item.isLive ? View.VISIBLE : View.GONE);
        holder.liveBadgeView.setText(item.isLiving ? StringRes.liveNow : StringRes.liveUpcoming);
        // The thumbnail URL is built by placing videoId into the format string from ApiUrls.
        Glide.with(mContext).load(String.format(ApiUrls.getThumbnailUrlFormat(), item.videoId)).placeholder(DrawableRes.thumbnailPlaceholder).into(holder.thumbView);

        if (item.channel != null && !TextUtils.isEmpty(item.channel.avatar)) {
            Glide.with(mContext).load(new AvatarModel(item.channel.avatar))
                    .placeholder(DrawableRes.avatarPlaceholder)
                    .into(holder.avatarView);
        } else {
            holder.avatarView.setImageResource(DrawableRes.avatarPlaceholder);
        }
        // Hidden under the same config condition that makes meta and avatar taps play the video
        // and drops the channel title from the subtitle.
        holder.avatarView.setVisibility(Framework.getConfig().isFakeStatus() && !Framework.getConfig().isYTPlayModeWhenFakeStatus() ? View.GONE : View.VISIBLE);

        holder.metaView.setOnClickListener(v -> onMetaClick(item, v));
        holder.avatarView.setOnClickListener(v -> onAvatarClick(item, v));

        // Shown only when the config reports download support.
        holder.moreView.setVisibility(Framework.getConfig().isYTBDownloadSupport() ? View.VISIBLE : View.GONE);
        holder.moreView.setOnClickListener(v -> showDownloadDialog(item, v));
        holder.playView.setOnClickListener(v -> onPlayClick(item, v));
    }

    private void bindShorts(ShortsViewHolder holder, int position) {
        YTItem item = (YTItem) getDataItem(position);

        Glide.with(mContext).load(String.format(ApiUrls.getThumbnailUrlFormat(), item.videoId))
                .placeholder(DrawableRes.thumbnailPlaceholder)
                .into(holder.thumbView);
        // Both the thumbnail and the reel button open the same reel page.
        holder.thumbView.setOnClickListener(v -> onReelCardClick(item, v));
        holder.reelButtonView.setOnClickListener(v -> onReelButtonClick(item, v));
    }

    private void bindReelGroup(ReelGroupViewHolder holder, int position) {
        YTReelGroup item = (YTReelGroup) getDataItem(position);
        // The nested view receives the group's whole anchor list to render.
        holder.view.updateData(item.reelAnchorList);
    }

    private void onMetaClick(YTItem item, View v) {
        // Under this flag combination the channel is never opened from a row; the tap plays the
        // video instead.
        if (Framework.getConfig().isFakeStatus() && !Framework.getConfig().isYTPlayModeWhenFakeStatus()) {
            playVideo(item);
        } else {
            openChannel(item.channel);
        }
    }

    private void onAvatarClick(YTItem item, View v) {
        if (Framework.getConfig().isFakeStatus() && !Framework.getConfig().isYTPlayModeWhenFakeStatus()) {
            playVideo(item);
        } else {
            openChannel(item.channel);
        }
    }

    private void showDownloadDialog(YTItem item, View v) {
        ChooseOptionDialog dialog = new ChooseOptionDialog(mContext, item);
        dialog.show();
    }

    private void onPlayClick(YTItem item, View v) {
        playVideo(item);
    }

    private void onReelCardClick(YTItem item, View v) {
        openReelPage(item);
    }

    private void onReelButtonClick(YTItem item, View v) {
        openReelPage(item);
    }

    private void playVideo(YTItem item) {
        if (Framework.getConfig().isFakeStatus()) {
            // The fake-status play text comes from a format string filled with an empty argument
            // and then trimmed. The whole data list is passed along with the tapped item.
            String playText = mContext.getString(StringRes.fakeStatusPlayText, "").trim();
            YTPlaybackHelper.playInFakeStatus(mContext, playText, item, getDataList());
        } else {
            if (Framework.getConfig().isAdEnabled() && !Framework.getConfig().isFakeStatus()) {
                // Play only after the interstitial ad has been closed
                AdUtil.showInterAd(mContext, AdConstants.AdUnit.YT_PLAY_INTER, new DefaultOnAdStatusListener() {
                    @Override
                    public void onAdDismiss(boolean loadFailed) {
                        // Called whether or not the ad loaded, so a failed ad still lets the video
                        // play.
                        YTPlaybackHelper.play(mContext, item);
                    }
                });
            } else {
                YTPlaybackHelper.play(mContext, item);
            }
        }
    }

    private void openReelPage(YTItem item) {
        YTReelAnchor anchor = item.convert2ReelAnchor();
        // An anchor that fails isValid stops here with a toast, and no screen is opened.
        if (!anchor.isValid()) {
            ToastUtils.makeText(Framework.getContext(), StringRes.reelUnavailable).show();
            return;
        }

        Intent intent = new Intent(mContext, YTReelWebViewActivity.class);
        intent.putExtra("anchor", anchor);
        mContext.startActivity(intent);
    }

    private String buildSubtitle(YTItem item) {
        List<String> parts = new ArrayList<>();
        // The channel title is added only when a channel with a non-empty title exists and the
        // fake-status restriction does not apply. For example, channel title C, a view count and a
        // date D give "C • <formatted count> • D".
        if (item.channel != null && !TextUtils.isEmpty(item.channel.title) && (!Framework.getConfig().isFakeStatus() || Framework.getConfig().isYTPlayModeWhenFakeStatus())) {
            parts.add(item.channel.title);
        }
        if (!TextUtils.isEmpty(item.viewCount)) {
            parts.add(mContext.getString(StringRes.viewCountFormat, item.getViewCount()));
        }
        if (!TextUtils.isEmpty(item.publishDate)) {
            parts.add(item.publishDate);
        }
        return String.join(" • ", parts);
    }

    // Remote-configured ratio, capped at 0.9
    private static float getAdHeightRatio() {
        float def = 0.8f;
        String ratioStr = RemoteConfig.getString(Framework.getContext(), "0.84", "admob", "list_ad_height_radio");
        if (!TextUtils.isEmpty(ratioStr)) {
            try {
                // A parsed value above 0.9 is clamped: "1.2" yields 0.9, while "0.84" stays 0.84.
                // An empty string or a parse failure falls back to 0.8.
                return Math.min(0.9f, Float.parseFloat(ratioStr.trim()));
            } catch (Exception e) {
                return def;
            }
        }

        return def;
    }

    public static int getAdWidth() {
        // Scales the screen width by the ratio and truncates: a 1080-pixel screen with ratio 0.84
        // gives 907.2, which the cast turns into 907.
        return (int) (ThreadUtils.getScreenWidth(Framework.getContext()) * getAdHeightRatio());
    }

    public static int getScreenWidth() {
        return ThreadUtils.getScreenWidth(Framework.getContext());
    }

    private void openChannel(YTChannel channel) {
        Intent intent = new Intent(mContext, YTChannelDetailActivity.class);
        intent.putExtra("channel", channel);
        // CLEAR_TOP finishes any activities above an existing detail activity in the task, so
        // repeated channel hops do not pile up detail screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
    }

    static class VideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbView;
        public TextView durationView;
        public ImageView avatarView;
        public TextView titleView;
        public TextView metaView;
        public TextView liveBadgeView;
        public ImageView moreView;
        public ViewGroup playView;

        public VideoViewHolder(View itemView) {
            super(itemView);

            thumbView = itemView.findViewById(ViewIds.videoThumbnail);
            durationView = itemView.findViewById(ViewIds.duration);
            avatarView = itemView.findViewById(ViewIds.channelAvatar);
            titleView = itemView.findViewById(ViewIds.title);
            metaView = itemView.findViewById(ViewIds.info);
            liveBadgeView = itemView.findViewById(ViewIds.liveBadge);
            moreView = itemView.findViewById(ViewIds.downloadButton);
            // The item container doubles as the play target, so tapping anywhere on the row not
            // taken by another click handler starts playback.
            playView = itemView.findViewById(ViewIds.itemContainer);
        }
    }

    static class ShortsViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbView;
        public View reelButtonView;

        public ShortsViewHolder(View itemView) {
            super(itemView);

            thumbView = itemView.findViewById(ViewIds.shortsThumbnail);
            reelButtonView = itemView.findViewById(ViewIds.reelButton);
        }
    }

    static class ReelGroupViewHolder extends RecyclerView.ViewHolder {
        public YTReelGroupView view;

        public ReelGroupViewHolder(View itemView) {
            super(itemView);

            // The reel group row layout must hold a YTReelGroupView under this id for
            // bindReelGroup to work.
            view = itemView.findViewById(ViewIds.reelGroupView);
        }
    }
}
