/*
 * Lists YTMItem rows with a thumbnail, title and info line, and starts playback when a row is
 * tapped. The thumbnail URL is built from a format string. A tap converts every item to
 * MusicItemInfo, so the whole list becomes the play queue. The tapped item is flagged as a music
 * video and sent with a bundle asking for video mode.
 */
package app.ui.adapter;

import api.ApiUrls;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.galvalia.app.youtube.api.model.YTMItem;
import com.galvalia.music.base.util.MusicPlayHelper;
import com.bumptech.glide.Glide;
import com.torlabex.download.engine.db.MusicItemInfo;

import java.util.ArrayList;
import java.util.List;

public class YtmItemAdapter extends RecyclerView.Adapter<YtmItemAdapter.YtmItemViewHolder> {

    private List items;
    private Context context;

    public YtmItemAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public YtmItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rootView = inflater.inflate(LayoutIds.ytmVideoItem, parent, false);
        return new YtmItemViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(YtmItemViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(YtmItemViewHolder holder, final int itemIndex) {
        // Items are cast to YTMItem, so the list must hold only that type.
        YTMItem musicItem = (YTMItem) items.get(itemIndex);
        // The item id is substituted into the format string returned by
        // ApiUrls.getThumbnailUrlFormat().
        Glide.with(context).load(String.format(ApiUrls.getThumbnailUrlFormat(), musicItem.id)).placeholder(DrawableIds.coverPlaceholder).into(holder.coverView);
        holder.titleView.setText(musicItem.title);
        holder.subtitleView.setText(musicItem.info);

        // Captures this bind's item, so a recycled row plays what it currently shows.
        holder.rowView.setOnClickListener(v -> onItemClick(musicItem, v));
    }

    @Override
    public int getItemCount() {
        return (null != items && items.size() != 0 ? items.size() : 0);
    }

    private void onItemClick(YTMItem item, View view) {
        // The queue is rebuilt on every tap from the current list, in list order.
        List list = new ArrayList<>();
        for (YTMItem musicItem : (List<YTMItem>) items) {
            list.add(musicItem.convert2MusicItemInfo());
        }

        Bundle extra = new Bundle();
        extra.putBoolean("isVideoMode", true);
        // The item to play is a separate conversion from its copy in the queue, and only it gets
        // isMusicVideo set.
        MusicItemInfo playItem = item.convert2MusicItemInfo();
        playItem.isMusicVideo = true;
        // The title passed to playback is the fixed videoListTitle string, not anything taken from
        // the items.
        MusicPlayHelper.playListWithBundle(context, context.getString(StringIds.videoListTitle), playItem, list, extra);
    }

    static class YtmItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverView;
        public TextView titleView;
        public TextView subtitleView;
        public View rowView;

        public YtmItemViewHolder(View view) {
            super(view);
            coverView = view.findViewById(ViewIds.thumbnailImage);
            titleView = view.findViewById(ViewIds.titleText);
            subtitleView = view.findViewById(ViewIds.subtitleText);
            rowView = view.findViewById(ViewIds.itemRoot);
        }
    }
}
