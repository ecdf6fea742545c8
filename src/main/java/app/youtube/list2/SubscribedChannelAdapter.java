/*
 * Binds subscribed YTChannel objects to rows with a title, an info line, an avatar and a badge
 * shown when the channel has new content. Tapping a row opens the channel detail screen with the
 * channel attached. It binds like ChannelAdapter except for the badge and a different row layout.
 * It offers only setChannels, which swaps the list and refreshes every row; there is no append
 * method.
 */
package app.youtube.list2;

import app.resids.DrawableRes;
import app.resids.LayoutIds2;
import app.resids.ViewIds;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTChannel;
import com.galvalia.app.youtube.ui.YTChannelDetailActivity;
import com.bumptech.glide.Glide;

import app.image.AvatarModel;

import java.util.List;

public class SubscribedChannelAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Raw list; elements are cast to YTChannel on bind, and a null list counts as zero rows.
     */
    private List channels;

    public SubscribedChannelAdapter(Context context, List channels) {
        this.context = context;
        this.channels = channels;
    }

    @Override
    public SubscribedChannelAdapter.SubscribedChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new SubscribedChannelAdapter.SubscribedChannelViewHolder(inflater.inflate(LayoutIds2.subscribedChannelItem, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindChannel((SubscribedChannelAdapter.SubscribedChannelViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return channels == null ? 0 : channels.size();
    }

    public void setChannels(List channels) {
        this.channels = channels;
        notifyDataSetChanged();
    }

    public void bindChannel(SubscribedChannelAdapter.SubscribedChannelViewHolder holder, int position) {
        YTChannel channel = (YTChannel) channels.get(position);
        holder.titleView.setText(channel.title);
        holder.subtitleView.setText(channel.createInfoText());
        // Set on every bind in both directions so a recycled row never keeps a badge from a
        // channel with new content.
        holder.newBadgeView.setVisibility(channel.hasNewContent ? View.VISIBLE : View.GONE);

        if (!TextUtils.isEmpty(channel.avatar)) {
            Glide.with(context).load(new AvatarModel(channel.avatar))
                    .placeholder(DrawableRes.avatarPlaceholder)
                    .into(holder.avatarView);
        } else {
            // Clearing cancels a load still pending on this recycled view so it cannot replace the
            // placeholder.
            Glide.with(context).clear(holder.avatarView);
            holder.avatarView.setImageResource(DrawableRes.avatarPlaceholder);
        }

        // Reassigned on each bind so the captured channel matches the row's current data.
        holder.containerView.setOnClickListener(v -> openChannelDetail(channel, v));
    }

    private void openChannelDetail(YTChannel channel, View v) {
        Intent intent = new Intent(context, YTChannelDetailActivity.class);
        // Sent under the "channel" key, the same key ChannelAdapter uses for this activity.
        intent.putExtra("channel", channel);
        context.startActivity(intent);
    }

    static class SubscribedChannelViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView subtitleView;
        public ImageView avatarView;
        public ImageView newBadgeView;
        public View containerView;

        public SubscribedChannelViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(ViewIds.name);
            subtitleView = itemView.findViewById(ViewIds.info);
            avatarView = itemView.findViewById(ViewIds.avatar);
            // If the row layout lacks a view with this id, the field stays null and the visibility
            // call in bindChannel fails.
            newBadgeView = itemView.findViewById(ViewIds.newBadge);
            containerView = itemView.findViewById(ViewIds.itemContainer);
        }
    }
}
