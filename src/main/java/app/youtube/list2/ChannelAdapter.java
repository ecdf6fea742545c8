/*
 * Binds a list of YTChannel objects to rows built from the channel item layout. Each row shows a
 * title, an info line and an avatar, and tapping it opens the channel detail screen. The list is
 * held by reference: setChannels swaps it and addChannels appends to it, and both are followed by
 * a full refresh. getItemCount reports zero while the list is null.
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

public class ChannelAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Raw list, so each element is cast to YTChannel when bound. Any other element type fails with
     * ClassCastException at bind time.
     */
    private List channels;

    public ChannelAdapter(Context context, List channels) {
        this.context = context;
        this.channels = channels;
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ChannelViewHolder(inflater.inflate(LayoutIds2.channelItem, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindChannel((ChannelViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return channels == null ? 0 : channels.size();
    }

    public void setChannels(List channels) {
        this.channels = channels;
        notifyDataSetChanged();
    }

    public void addChannels(List channels) {
        // Requires a non-null list from the constructor or setChannels. The new items go into that
        // same list object, so the caller's list grows as well.
        this.channels.addAll(channels);
        notifyDataSetChanged();
    }

    public void bindChannel(ChannelViewHolder holder, int position) {
        YTChannel channel = (YTChannel) channels.get(position);
        holder.titleView.setText(channel.title);
        holder.subtitleView.setText(channel.createInfoText());

        if (!TextUtils.isEmpty(channel.avatar)) {
            Glide.with(context).load(new AvatarModel(channel.avatar))
                    .placeholder(DrawableRes.avatarPlaceholder)
                    .into(holder.avatarView);
        } else {
            // Clearing first cancels any load still pending for this recycled view, so an earlier
            // row's avatar cannot land over the placeholder.
            Glide.with(context).clear(holder.avatarView);
            holder.avatarView.setImageResource(DrawableRes.avatarPlaceholder);
        }

        // Set on every bind so a recycled row opens the channel it currently shows.
        holder.containerView.setOnClickListener(v -> openChannelDetail(channel, v));
    }

    private void openChannelDetail(YTChannel channel, View v) {
        Intent intent = new Intent(context, YTChannelDetailActivity.class);
        // Passed under the key "channel"; whatever reads the extra must use the same key.
        intent.putExtra("channel", channel);
        context.startActivity(intent);
    }

    static class ChannelViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView subtitleView;
        public ImageView avatarView;
        public View containerView;

        public ChannelViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(ViewIds.name);
            subtitleView = itemView.findViewById(ViewIds.info);
            avatarView = itemView.findViewById(ViewIds.avatar);
            containerView = itemView.findViewById(ViewIds.itemContainer);
        }
    }
}
