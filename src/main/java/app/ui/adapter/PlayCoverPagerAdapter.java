/*
 * Feeds pages to a ViewPager2, each page holding one square cover view that shows a
 * MusicItemInfo's artwork. Cover views are built in onCreateViewHolder by PlayerStyleHelper, so
 * the current player style decides their type. bindPage loads the image through ThumbnailLoader
 * with a fallback that depends on the style. The pager is kept to tell which page is current, so
 * only that page gets onShow when bound. updateItem merges a new video id and poster into a
 * matching item and rebinds that page.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

import com.galvalia.music.base.ui.view.cover.AbsPlayCoverView;
import com.galvalia.music.base.util.MusicUtils;
import com.galvalia.music.base.util.PlayerStyleHelper;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.util.ThumbnailLoader;

import java.util.ArrayList;
import java.util.List;

public class PlayCoverPagerAdapter extends RecyclerView.Adapter<PlayCoverPagerAdapter.PageViewHolder> {

    private Context context;
    private List items;
    private ViewPager2 pager;
    private OnPageClickListener pageClickListener;

    public PlayCoverPagerAdapter(Context context, List items, ViewPager2 pager) {
        this.context = context;
        this.items = items;
        this.pager = pager;
    }

    public void setPageClickListener(OnPageClickListener pageClickListener) {
        this.pageClickListener = pageClickListener;
    }

    /**
     * Shallow copy: the list is new, but the items are the same objects that updateItem changes.
     */
    public List getItemsCopy() {
        return new ArrayList<>(items);
    }

    public MusicItemInfo getItem(int position) {
        return (MusicItemInfo) items.get(position);
    }

    @Override
    public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.playCoverPage, parent, false);
        ViewGroup container = rootView.findViewById(ViewIds.itemRoot);
        AbsPlayCoverView coverView = PlayerStyleHelper.createPlayCoverView(context);
        int coverSize = MusicUtils.getHeaderHeight(context);
        // Width and height both come from getHeaderHeight, giving a square. bindPage later finds
        // this view as child 0, which holds only if the container layout has no child of its own.
        container.addView(coverView, coverSize, coverSize);
        return new PageViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(PageViewHolder holder, int position) {
        bindPage(holder, position);
    }

    public void bindPage(PageViewHolder holder, int pos) {
        AbsPlayCoverView playCoverView = (AbsPlayCoverView) holder.container.getChildAt(0);
        MusicItemInfo item = (MusicItemInfo) items.get(pos);
        // Only the page the pager currently shows gets onShow; neighbouring pages bound ahead of
        // time do not.
        if (pager.getCurrentItem() == pos) {
            playCoverView.onShow();
        }
        // Rotate styles use their own placeholder instead of the style's fallback.
        int fallbackImage = PlayerStyleHelper.fallbackStyle;
        if (PlayerStyleHelper.isRotateStyle()) {
            fallbackImage = DrawableIds.rotateCoverPlaceholder;
        }
        ThumbnailLoader.loadCover(context, item, playCoverView.getTargetImageView(), fallbackImage);
        holder.container.setOnClickListener(v -> onPageClick(pos, v));
    }

    @Override
    public int getItemCount() {
        return (null != items && items.size() != 0 ? items.size() : 0);
    }

    /**
     * Finds the first item equal to the given one, copies only ytVideoId and poster onto it and
     * rebinds that page. A null or empty list, or no match, changes nothing.
     */
    public void updateItem(MusicItemInfo item) {
        if (CollectionUtils.isEmpty(items)) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            MusicItemInfo oldItem = getItem(i);
            if (item.equals(oldItem)) {
                oldItem.ytVideoId = item.ytVideoId;
                oldItem.poster = item.poster;
                notifyItemChanged(i);
                break;
            }
        }
    }

    private void onPageClick(int position, View v) {
        if (pageClickListener != null) {
            pageClickListener.onPageClick(position);
        }
    }

    static class PageViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup container;

        public PageViewHolder(View view) {
            super(view);
            container = view.findViewById(ViewIds.itemRoot);
        }
    }

    public interface OnPageClickListener {
        void onPageClick(int position);
    }
}
