/*
 * Shows media item wrappers as square thumbnails, each one third of the screen width. The dataType
 * given at construction decides which count overlay and icon appear and which screen a tap opens.
 * The three post types hand the whole list to the feed screen through DataHolder. The story,
 * viewer and IGTV types pass the list as an intent extra to the story preview. The adapter keeps
 * the caller's list instance, and addItems appends to it.
 */
package com.torlabex.instagram.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.parse.ins.model.InsItemWrapper;
import com.torlabex.instagram.ui.InsFeedsActivity;
import com.torlabex.instagram.ui.InsStoryPreviewActivity;
import com.torlabex.whatsapp.sticker.util.ActivityUtils;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.uitls.DrawableUtils;

import java.util.ArrayList;
import java.util.List;

import com.torlabex.whatsapp.sticker.util.DataHolder;
import res.Drawables;
import res.Ids;
import res.Layouts;

public class InsPostsAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<InsItemWrapper> items;
    /**
     * Fixed for the adapter's life. It picks both the overlay layout in bindPost and the tap
     * target in onItemClick.
     */
    private InsDataType dataType;

    public enum InsDataType {
        POSTS,
        STORY,
        STORY_VIEWER,
        IGTV,
        POSTS_LIKE,
        POSTS_COMMENT;
    }

    /**
     * Looks up the cell views once. It sizes the poster and gives the stats overlay its gradient
     * background when the holder is created.
     */
    class PostViewHolder extends RecyclerView.ViewHolder {

        public ImageView posterImage;
        public CheckBox checkBox;
        public ImageView mediaTypeIcon;
        public TextView likeCountText;
        public TextView commentCountText;
        public View likeIcon;
        public View commentIcon;
        public View overlay;
        public TextView viewerCountText;
        public View viewerIcon;

        public PostViewHolder(@NonNull View view) {
            super(view);
            posterImage = view.findViewById(Ids.posterImage);
            checkBox = view.findViewById(Ids.checkBox);
            mediaTypeIcon = view.findViewById(Ids.mediaTypeIcon);
            likeCountText = view.findViewById(Ids.likeCount);
            commentCountText = view.findViewById(Ids.commentCount);
            viewerCountText = view.findViewById(Ids.postViewerCount);
            likeIcon = view.findViewById(Ids.likeLayout);
            commentIcon = view.findViewById(Ids.commentLayout);
            viewerIcon = view.findViewById(Ids.viewerLayout);
            overlay = view.findViewById(Ids.statsLayout);

            setPosterSize(posterImage);
            overlay.setBackground(DrawableUtils.createGradient(0x40000000, 1, 80));
        }

        private void setPosterSize(View view) {
            // A third of the screen width for both sides: a 1080 px wide screen gives a 360 x 360
            // poster, so three fit per row.
            int size = ThreadUtils.getScreenWidth(itemView.getContext()) / 3;
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = size;
            params.height = size;
            view.setLayoutParams(params);
        }
    }

    public InsPostsAdapter(Context context, List<InsItemWrapper> posts, InsDataType type) {
        this.context = context;
        this.items = posts;
        this.dataType = type;
    }

    private String getPosterUrl(InsItemWrapper itemWrapper) {
        // Uses the first media item's small poster, so each wrapper needs at least one media item.
        return itemWrapper.mediaItemList.get(0).smallPosterUrl;
    }

    private void onItemClick(int position, View v) {
        // Each of the six types is routed: the three post types open the feed and the other three
        // open the story preview.
        if (dataType == InsDataType.POSTS || dataType == InsDataType.POSTS_COMMENT || dataType == InsDataType.POSTS_LIKE) {
            openFeeds(position);
        } else if (dataType == InsDataType.STORY || dataType == InsDataType.STORY_VIEWER || dataType == InsDataType.IGTV) {
            openStoryPreview(position);
        }
    }

    /**
     * The full list goes through DataHolder under "data" rather than the intent. The feed screen
     * gets only the owner and the start position.
     */
    private void openFeeds(int position) {
        DataHolder.getInstance().put("data", getItems());
        Intent intent = new Intent(context, InsFeedsActivity.class);
        // The feed receives the tapped item's owner plus the start position.
        intent.putExtra("user", items.get(position).owner);
        intent.putExtra("position", position);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    private void openStoryPreview(int position) {
        Intent intent = new Intent(context, InsStoryPreviewActivity.class);
        // The cast requires the list passed to the constructor to be an ArrayList; any other List
        // type throws ClassCastException here.
        intent.putExtra("data", (ArrayList<InsItemWrapper>) items);
        intent.putExtra("position", position);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public void addItems(List<InsItemWrapper> posts) {
        // Appends to the shared list instance, so the caller's list grows too, then rebinds every
        // cell.
        items.addAll(posts);
        notifyDataSetChanged();
    }

    public List<InsItemWrapper> getItems() {
        return items;
    }

    public void bindPost(PostViewHolder holder, int position) {
        InsItemWrapper item = items.get(position);
        // override with one size loads the poster at the same square size the holder set on the
        // view.
        Glide.with(context).load(getPosterUrl(item))
                .placeholder(Drawables.posterPlaceholder)
                .override(ThreadUtils.getScreenWidth(context) / 3)
                .into(holder.posterImage);

        // The overlay appears only for POSTS_COMMENT, POSTS_LIKE and STORY_VIEWER, and within it
        // only the icon matching the type is shown.
        holder.overlay.setVisibility(dataType == InsDataType.POSTS_COMMENT || dataType == InsDataType.POSTS_LIKE || dataType == InsDataType.STORY_VIEWER ? View.VISIBLE : View.GONE);
        holder.likeIcon.setVisibility(dataType == InsDataType.POSTS_LIKE ? View.VISIBLE : View.GONE);
        holder.commentIcon.setVisibility(dataType == InsDataType.POSTS_COMMENT ? View.VISIBLE : View.GONE);
        holder.viewerIcon.setVisibility(dataType == InsDataType.STORY_VIEWER ? View.VISIBLE : View.GONE);

        // All three counts are set on every bind, even the hidden ones.
        holder.likeCountText.setText(ActivityUtils.formatCount(String.valueOf(item.likeCount)));
        holder.commentCountText.setText(ActivityUtils.formatCount(String.valueOf(item.commentCount)));
        holder.viewerCountText.setText(ActivityUtils.formatCount(String.valueOf(item.viewerCount)));

        // Reset first because holders are recycled and may still show the previous item's icon.
        holder.mediaTypeIcon.setVisibility(View.GONE);
        if (item.isVideo()) {
            holder.mediaTypeIcon.setVisibility(View.VISIBLE);
            holder.mediaTypeIcon.setImageResource(Drawables.videoIcon);
        }
        // Checked after the video case, so an item with more than one media entry shows the
        // multi-image icon even when it is a video.
        if (item.mediaItemList.size() > 1) {
            holder.mediaTypeIcon.setVisibility(View.VISIBLE);
            holder.mediaTypeIcon.setImageResource(Drawables.multiImageIcon);
        }

        // The position is captured at bind time and used as the index into items when tapped.
        holder.posterImage.setOnClickListener(v -> onItemClick(position, v));
    }

    @NonNull
    @Override
    public PostViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(Layouts.itemInsPost, viewGroup, false);
        return new PostViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null or empty list counts as zero cells.
        return CollectionUtils.isEmpty(items) ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        bindPost((PostViewHolder) viewHolder, position);
    }
}
