/*
 * Shows YTMPlaylistGroup sections through SectionedAdapter, where each group is a section whose
 * items are its playlists. A header carrying the group title appears only when there is more than
 * one group, and no section has a footer. Item rows show a YTMPlaylist's artwork, name and title,
 * and a tap opens its detail screen through MusicNavigator.
 */
package app.ui.adapter;

import sectionadapter.SectionedAdapter;
import sectionholder.SectionViewHolder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

import com.galvalia.app.youtube.api.model.YTMPlaylist;
import com.galvalia.app.youtube.api.model.YTMPlaylistGroup;
import com.galvalia.music.base.util.MusicNavigator;
import com.bumptech.glide.Glide;
import com.dalmelia.lib.uitls.DensityUtils;

import java.util.List;

public class YtmPlaylistGroupAdapter extends SectionedAdapter {

    private List playlistGroups;
    private Context context;

    public YtmPlaylistGroupAdapter(Context context, List playlistGroups) {
        super(context);
        this.context = context;
        this.playlistGroups = playlistGroups;
    }

    @Override
    public int getSectionCount() {
        return playlistGroups.size();
    }

    @Override
    public int getItemCount(int section) {
        // The section index from SectionedAdapter maps directly to a position in playlistGroups.
        return ((YTMPlaylistGroup) playlistGroups.get(section)).items.size();
    }

    @Override
    public int getHeaderLayoutId(int viewType) {
        return LayoutIds.ytmPlaylistHeader;
    }

    @Override
    public int getFooterLayoutId(int viewType) {
        // No footer layout is needed, because hasFooter returns false for every section.
        return 0;
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return LayoutIds.ytmPlaylistItem;
    }

    @Override
    public boolean hasFooter(int section) {
        return false;
    }

    @Override
    public boolean hasHeader(int section) {
        // A single group is shown as a plain list without a header, while two or more groups each
        // get one.
        return playlistGroups.size() > 1;
    }

    @Override
    public void bindItem(SectionViewHolder holder, int section, int position) {
        YTMPlaylist playlist = ((YTMPlaylistGroup) playlistGroups.get(section)).items.get(position);
        ImageView coverView = (ImageView) holder.getView(ViewIds.coverImage);
        // Artwork is loaded only when its URL is non-empty; otherwise no load is started for this
        // bind.
        if (!TextUtils.isEmpty(playlist.artwork)) {
            Glide.with(context).load(playlist.artwork).placeholder(DrawableIds.coverPlaceholder).into(coverView);
        }
        ((TextView) holder.getView(ViewIds.titleText)).setText(playlist.name);
        ((TextView) holder.getView(ViewIds.labelText)).setText(playlist.title);
        // Captures this bind's playlist, so a recycled row opens the playlist it now shows.
        holder.getView(ViewIds.itemRoot).setOnClickListener(v -> onPlaylistClick(playlist, v));
        // DensityUtils.setAspectRatio is called with 2 and 1 on every bind, after the image load has
        // started.
        DensityUtils.setAspectRatio(coverView, 2, 1);
    }

    @Override
    public void bindHeader(SectionViewHolder holder, int section) {
        ((TextView) holder.getView(ViewIds.labelText)).setText(((YTMPlaylistGroup) playlistGroups.get(section)).title);
    }

    /**
     * Left empty, since no section has a footer.
     */
    @Override
    public void bindFooter(SectionViewHolder holder, int section) {
    }

    private void onPlaylistClick(YTMPlaylist playlist, View view) {
        MusicNavigator.startPlaylistDetail(context, playlist);
    }
}
