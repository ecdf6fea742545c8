/*
 * Shows a row of cover images. Each one is hosted in a square play-cover view that
 * onCreateViewHolder adds to the item's container. Binding takes that view back as the container's
 * first child and has ThumbnailLoader load the item's cover into its target image view, with a
 * placeholder chosen by the current player style. updateItem copies a video id and poster into the
 * matching entry and refreshes only that row.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.music.base.ui.view.cover.AbsPlayCoverView;
import com.galvalia.music.base.ui.view.cover.SquarePlayCoverView;
import com.galvalia.music.base.util.MusicUtils;
import com.galvalia.music.base.util.PlayerStyleHelper;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.util.ThumbnailLoader;

import java.util.ArrayList;
import java.util.List;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

public class CoverAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Held by reference; updateItem changes the entries of this same list.
     */
    private List<MusicItemInfo> items;

    public CoverAdapter(Context context, List<MusicItemInfo> items) {
        this.context = context;
        this.items = items;
    }

    public List<MusicItemInfo> getItems() {
        // A new list is returned, so callers cannot add or remove adapter entries; the
        // MusicItemInfo objects inside are still the same ones.
        return new ArrayList<>(items);
    }

    public MusicItemInfo getItem(int position) {
        return items.get(position);
    }

    public void bindCover(CoverViewHolder viewHolder, int position) {
        // Child 0 is the SquarePlayCoverView added in onCreateViewHolder, so binding depends on it
        // staying the container's first child.
        AbsPlayCoverView playCoverView = (AbsPlayCoverView) viewHolder.coverContainer.getChildAt(0);
        MusicItemInfo itemInfo = items.get(position);
        int placeHolder = PlayerStyleHelper.fallbackStyle;
        // The rotating player style uses its own placeholder. Every other style uses
        // PlayerStyleHelper.fallbackStyle.
        if (PlayerStyleHelper.isRotateStyle()) {
            placeHolder = DrawableIds.coverPlaceholder;
        }
        ThumbnailLoader.loadCover(context, itemInfo, playCoverView.getTargetImageView(), placeHolder);
    }

    @Override
    public CoverAdapter.CoverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(LayoutIds.coverItem, parent, false);
        ViewGroup coverContainer = view.findViewById(ViewIds.container);
        // One cover view per holder, created once here and reused on every bind of that holder.
        SquarePlayCoverView playCoverView = new SquarePlayCoverView(context);
        int coverSize = MusicUtils.getHeaderHeight(context);
        // The width and height passed to addView are both the header height, which keeps the cover
        // square.
        coverContainer.addView(playCoverView, coverSize, coverSize);
        return new CoverAdapter.CoverViewHolder(view);
    }

    public void updateItem(MusicItemInfo dummyInfo) {
        // Handles both null and empty lists, so the loop below never touches a missing list.
        if (CollectionUtils.isEmpty(items)) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            MusicItemInfo info = getItem(i);
            // Matching uses MusicItemInfo.equals, so the argument does not have to be the same
            // instance; only the first match is updated before the loop stops.
            if (dummyInfo.equals(info)) {
                info.ytVideoId = dummyInfo.ytVideoId;
                info.poster = dummyInfo.poster;
                // Refreshes just this position, so the other covers do not reload.
                notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give 0.
        return items == null || items.size() == 0 ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCover((CoverAdapter.CoverViewHolder) holder, position);
    }

    static class CoverViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup coverContainer;

        public CoverViewHolder(View itemView) {
            super(itemView);
            coverContainer = itemView.findViewById(ViewIds.container);
        }
    }
}
