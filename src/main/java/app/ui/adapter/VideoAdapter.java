/*
 * Shows video items as thumbnails with titles, and starts video playback of the whole list from
 * the tapped item. Binding converts each item only to build its cover request. A tap converts the
 * full list, marks every entry as a music video, and hands it to MusicPlayHelper with the
 * video-mode flag in the extras.
 */
package app.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTMItem;
import com.galvalia.music.base.util.MusicPlayHelper;
import com.bumptech.glide.RequestBuilder;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.util.ThumbnailLoader;
import com.dalmelia.lib.uitls.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

public class VideoAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Held as given. getItems returns this same list object, and setItems swaps it and redraws.
     */
    private List items;

    static class VideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView titleText;

        public VideoViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(ViewIds.artwork);
            titleText = itemView.findViewById(ViewIds.title);
            // Sizing and text scaling run once when the holder is created, not on each bind.
            DensityUtils.setAspectRatio(thumbnail, 1.8f, 0.5625f);
            DensityUtils.scaleTextSize(titleText, 1.8f);
        }
    }

    public VideoAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    private List convertAll() {
        List list = new ArrayList();
        // Rebuilt on every tap, so the played list follows the items held at that moment.
        for (YTMItem item : (List<YTMItem>) items) {
            list.add(toMusicInfo(item));
        }
        return list;
    }

    private MusicItemInfo toMusicInfo(YTMItem item) {
        MusicItemInfo info = item.convert2MusicItemInfo();
        // The flag is set on each conversion used for playback; the conversion in bindVideo does
        // not set it.
        info.isMusicVideo = true;
        return info;
    }

    private void onVideoClick(YTMItem item, View anchor) {
        Bundle extras = new Bundle();
        // The video-mode flag travels in the extras, alongside the title string, the clicked item
        // and the full converted list.
        extras.putBoolean("isVideoMode", true);
        MusicPlayHelper.playListWithBundle(context, context.getString(StringIds.video_playlist_title), toMusicInfo(item), convertAll(), extras);
    }

    public List getItems() {
        return items;
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.isEmpty(items) ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindVideo((VideoViewHolder) holder, position);
    }

    public void bindVideo(VideoViewHolder holder, int position) {
        YTMItem item = (YTMItem) items.get(position);
        holder.titleText.setText(item.title);
        // This conversion serves only the cover request and is not flagged as a music video.
        MusicItemInfo info = item.convert2MusicItemInfo();
        ((RequestBuilder) ThumbnailLoader
                .createCoverRequest(context, info, 0)
                .placeholder(DrawableIds.video_placeholder))
                .into(holder.thumbnail);
        // The tap target is the thumbnail, and its listener is replaced on every bind because
        // holders are recycled.
        holder.thumbnail.setOnClickListener((view) -> onVideoClick(item, view));
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new VideoViewHolder(inflater.inflate(LayoutIds.item_video, parent, false));
    }
}
