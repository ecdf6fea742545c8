/*
 * Shows YTReelAnchor items as thumbnail cells with a formatted view count, and opens the reel web
 * view screen for the tapped cell. The anchor list is shared by reference: setAnchors replaces it,
 * addAnchors appends to it, and each change triggers a full refresh. Each cell's thumbnail is
 * resized and its text scaled in the view holder constructor, so that sizing runs once per created
 * holder, not on each bind.
 */
package app.youtube.list2;

import app.resids.DrawableRes;
import app.resids.LayoutIds2;
import app.resids.StringRes;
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

import com.galvalia.app.youtube.api.model.YTReelAnchor;
import com.galvalia.app.youtube.ui.YTReelWebViewActivity;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.util.CollectionUtils;
import com.dalmelia.lib.uitls.DensityUtils;

import app.image.AvatarModel;

import java.io.Serializable;
import java.util.List;

public class ReelAdapter extends RecyclerView.Adapter {
    private Context context;
    private List anchors;

    public ReelAdapter(Context context, List anchors) {
        this.context = context;
        this.anchors = anchors;
    }

    @Override
    public ReelAdapter.ReelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ReelAdapter.ReelViewHolder(inflater.inflate(LayoutIds2.reelItem, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAnchor((ReelViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // CollectionUtils.isEmpty covers both a null and an empty list, so either yields zero
        // rows.
        if (CollectionUtils.isEmpty(anchors)) {
            return 0;
        }
        return anchors.size();
    }

    public void setAnchors(List anchors) {
        this.anchors = anchors;
        notifyDataSetChanged();
    }

    public void addAnchors(List anchors) {
        this.anchors.addAll(anchors);
        notifyDataSetChanged();
    }

    public void bindAnchor(ReelViewHolder holder, int position) {
        YTReelAnchor item = (YTReelAnchor) anchors.get(position);
        if (!TextUtils.isEmpty(item.artwork)) {
            Glide.with(context).load(new AvatarModel(item.artwork))
                    .placeholder(DrawableRes.artworkPlaceholder)
                    .into(holder.thumbView);
        } else {
            // Cancels any artwork load still bound to this recycled view before the placeholder is
            // set.
            Glide.with(context).clear(holder.thumbView);
            holder.thumbView.setImageResource(DrawableRes.artworkPlaceholder);
        }
        // The view count is inserted into the viewCountFormat string resource.
        holder.viewCountView.setText(context.getString(StringRes.viewCountFormat, item.getViewCount()));
        // The listener captures the bound position, and openReelAt reads the anchor from the list
        // again at tap time.
        holder.thumbView.setOnClickListener(v -> openReelAt(position, v));
    }

    private void openReelAt(int position, View v) {
        Intent intent = new Intent(context, YTReelWebViewActivity.class);
        // The raw list returns Object, so the cast selects the Serializable overload of putExtra.
        // A non-Serializable element fails here with ClassCastException.
        intent.putExtra("anchor", (Serializable) anchors.get(position));
        context.startActivity(intent);
    }

    static class ReelViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbView;
        public TextView viewCountView;

        public ReelViewHolder(View itemView) {
            super(itemView);

            thumbView = itemView.findViewById(ViewIds.image);
            viewCountView = itemView.findViewById(ViewIds.info);

            // Size the cells for three per row
            DensityUtils.setAspectRatio(thumbView, 3, 1.777F);
            DensityUtils.scaleTextSize(viewCountView, 3);
        }
    }
}
