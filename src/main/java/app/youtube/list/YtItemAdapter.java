/*
 * Lists video items with ads mixed in by AdListAdapter every adInterval data rows. Each item gets
 * a view type from its class and flags, but only type 1 rows are bound to a view. Binding fills
 * the title, duration, a subtitle built from channel, view count and publish date, and thumbnail
 * and avatar images loaded with Glide. A tap may show an interstitial ad first, depending on
 * Framework config, and then opens the video URL built from the item's videoId.
 */
package app.youtube.list;

import android.content.Context;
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
import com.galvalia.app.youtube.api.model.YTItem;
import com.galvalia.app.youtube.api.model.YTReelGroup;
import com.bumptech.glide.Glide;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import config.RemoteConfig;
import app.image.AvatarModel;
import app.adlist.AdListAdapter;
import app.adlist.AdProvider;
import app.adlist.ListItem;
import api.ApiUrls;
import launcher.ActivityLauncher;
import p3.DrawableIds;
import p3.LayoutIds2;
import p3.StringIds;
import p3.ViewIds;

public class YtItemAdapter extends AdListAdapter {

    /**
     * Default gap between ads in data rows; setAdInterval changes it, and the base class reads it
     * through getAdInterval.
     */
    private int adInterval = 8;

    public YtItemAdapter(Context context, List items, int adUnitId) {
        super(context, items, adUnitId);
    }

    /**
     * Joins only the parts that are present, so an item with just a view count gets one part and
     * no separator, and an item with none gets an empty string.
     */
    private String buildSubtitle(YTItem info) {
        List<String> subtitleParts = new ArrayList<>();
        // The channel name is shown unless isFakeStatus is on, in which case it shows only when
        // the play-mode flag is also set.
        if (info.channel != null && !TextUtils.isEmpty(info.channel.title)
                && (!Framework.getConfig().isFakeStatus() || Framework.getConfig().isYTPlayModeWhenFakeStatus())) {
            subtitleParts.add(info.channel.title);
        }
        if (!TextUtils.isEmpty(info.viewCount)) {
            subtitleParts.add(mContext.getString(StringIds.viewCountFormat, info.getViewCount()));
        }
        if (!TextUtils.isEmpty(info.publishDate)) {
            subtitleParts.add(info.publishDate);
        }
        return String.join(" • ", subtitleParts);
    }

    private void openVideo(Context context, YTItem item) {
        ActivityLauncher.launch(mContext, String.format(ApiUrls.getVideoUrlFormat(), item.videoId));
    }

    @Override
    public int getAdInterval() {
        return adInterval;
    }

    /**
     * Screen width times the ratio, truncated: if the ratio is 0.84 on a 1080 px screen, the
     * result is 907.
     */
    public static int getAdWidth() {
        return (int) (ThreadUtils.getScreenWidth(Framework.getContext()) * getAdHeightRatio());
    }

    public static int getScreenWidth() {
        return ThreadUtils.getScreenWidth(Framework.getContext());
    }

    @Override
    public AdProvider createAdProvider() {
        // Passes the full screen width and the scaled ad width to the provider.
        return new DefaultAdProvider(mContext, getAdUnit(), getScreenWidth(), getAdWidth());
    }

    @Override
    public int getDataItemViewType(int position) {
        // A reel group is type 3, a shorts item is type 2, and anything else is type 1.
        YTItem ytItem = (YTItem) getDataItem(position);
        if (ytItem instanceof YTReelGroup) {
            return 3;
        }
        return ytItem.isShorts ? 2 : 1;
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder viewHolder, ListItem item, int position) {
        bindVideoItem(viewHolder, (YTItem) item, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(LayoutIds2.ytItemLayout, parent, false);
        return new ItemViewHolder(view);
    }

    public void bindVideoItem(RecyclerView.ViewHolder viewHolder, YTItem item, int position) {
        // Only type 1 rows are bound; rows of types 2 and 3 use the same layout but get no data
        // here.
        if (getItemViewType(position) == 1) {
            bindItem((ItemViewHolder) viewHolder, position);
        }
    }

    private void onItemClick(YTItem item, View view) {
        showItemWithAd(item);
    }

    private void showItemWithAd(YTItem item) {
        // With isFakeStatus on, the video opens at once and no ad is shown.
        if (Framework.getConfig().isFakeStatus()) {
            openVideo(mContext, item);
            return;
        }

        // If ads are enabled, the video opens only when the ad is dismissed; otherwise it opens
        // right away.
        if (Framework.getConfig().isAdEnabled() && !Framework.getConfig().isFakeStatus()) {
            AdUtil.showInterAd(mContext, AdConstants.AdUnit.YT_PLAY_INTER, new DefaultOnAdStatusListener() {
                @Override
                public void onAdDismiss(boolean isAdShowing) {
                    openVideo(mContext, item);
                }
            });
        } else {
            openVideo(mContext, item);
        }
    }

    private static float getAdHeightRatio() {
        // "0.84" is passed along with the config section and key, so a missing value does not end
        // up empty.
        String ratioStr = RemoteConfig.getString(Framework.getContext(), "0.84",
                "admob", "list_ad_height_radio");
        if (!TextUtils.isEmpty(ratioStr)) {
            try {
                // The ratio is capped at 0.9, so "0.95" gives 0.9; an empty or unparsable string
                // such as "abc" gives 0.8.
                return Math.min(0.9f, Float.parseFloat(ratioStr.trim()));
            } catch (Exception e) {
                return 0.8f;
            }
        } else {
            return 0.8f;
        }
    }

    private void bindItem(ItemViewHolder holder, int position) {
        YTItem item = (YTItem) getDataItem(position);
        holder.title.setText(item.title);
        holder.duration.setText(item.duration);
        holder.subtitle.setText(buildSubtitle(item));
        holder.duration.setVisibility(item.isLive ? View.GONE : View.VISIBLE);
        Glide.with(mContext)
                .load(String.format(ApiUrls.getThumbnailUrlFormat(), item.videoId))
                .placeholder(DrawableIds.placeholderThumb).into(holder.thumbnail);
        if (item.channel != null && !TextUtils.isEmpty(item.channel.avatar)) {
            Glide.with(mContext)
                    .load(new AvatarModel(item.channel.avatar))
                    .placeholder(DrawableIds.placeholderAvatar).into(holder.avatar);
        } else {
            holder.avatar.setImageResource(DrawableIds.placeholderAvatar);
        }
        // The click handler holds the item fetched at bind time, so it opens the video this row
        // currently shows.
        holder.container.setOnClickListener(view -> onItemClick(item, view));
    }

    public void setAdInterval(int adInterval) {
        this.adInterval = adInterval;
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;
        public TextView duration;
        public ImageView avatar;
        public TextView title;
        public TextView subtitle;
        public ViewGroup container;

        public ItemViewHolder(View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(ViewIds.thumbnailView);
            duration = itemView.findViewById(ViewIds.durationView);
            avatar = itemView.findViewById(ViewIds.avatarView);
            title = itemView.findViewById(ViewIds.titleView);
            subtitle = itemView.findViewById(ViewIds.subtitleView);
            container = itemView.findViewById(ViewIds.containerView);
        }
    }
}
