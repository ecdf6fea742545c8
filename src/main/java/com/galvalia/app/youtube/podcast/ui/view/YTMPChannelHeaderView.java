/*
 * Header for a podcast channel's playlist screen. updateInfo must run before any button is used:
 * it stores the channel and its items, fills the texts and the saved state, and enables download
 * from the configuration and API availability. It also loads both artworks with Glide. The four
 * buttons act on that stored state: download hands the non-local items to a batch-select screen
 * through ObjectCache, and the podcast row opens the detail activity. Save toggles a library entry
 * through MusicDbHelper, and share opens a dialog with a link built from browseId.
 */
package com.galvalia.app.youtube.podcast.ui.view;

import res.DrawableIds;
import com.bumptech.glide.Glide;
import res.StringIds;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvalia.app.youtube.api.model.YTMApiParams;
import com.galvalia.app.youtube.api.model.YTMPItem;
import com.galvalia.app.youtube.api.model.YTMPodcastChannel;
import com.galvalia.app.youtube.podcast.ui.YTMPodcastDetailActivity;
import com.galvalia.music.base.ui.BatchSelectSongActivity;
import com.galvalia.music.base.ui.view.AbsPlaylistHeaderView;
import com.galvalia.music.base.util.YTMusicLibrary;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ObjectCache;
import share.ShareDialog;
import app.image.AvatarModel;
import toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class YTMPChannelHeaderView extends AbsPlaylistHeaderView {

    private ImageView mSnapshotIV;
    private TextView nameTV;
    private TextView titleTV;
    private TextView descriptionTV;

    /**
     * saveIV and mSaveIV are found by the same id, as are downloadIV and mDownloadIV, so each pair
     * is one view: clicks are wired on the m-prefixed field and state is set on the other.
     */
    private ImageView downloadIV;
    private ImageView saveIV;

    // podcast
    private ImageView podcastIV;

    /**
     * Set only by updateInfo and read by every click handler, so it is null until updateInfo has
     * run.
     */
    private YTMPodcastChannel mYTMPodcastChannel;

    private List<YTMPItem> mYTMPItemList;

    private View mShareIV;
    private View mSaveIV;
    private View mDownloadIV;
    private View mPodcastVG;

    public YTMPChannelHeaderView(Context context) {
        this(context, null);
    }

    public YTMPChannelHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated with this view as its parent, so bindView can find every child
        // directly on this.
        LayoutInflater.from(context).inflate(res.LayoutIds.ytm_channel_header_view, this);
        bindView(this);
    }

    private void bindView(View view) {
        mSnapshotIV = view.findViewById(res.IdRes.snapshot_iv);
        nameTV = view.findViewById(res.IdRes.name_tv);
        titleTV = view.findViewById(res.IdRes.title_tv);
        saveIV = view.findViewById(res.IdRes.save_iv);
        downloadIV = view.findViewById(res.IdRes.download_iv);
        descriptionTV = view.findViewById(res.IdRes.description_tv);
        podcastIV = view.findViewById(res.IdRes.podcast_iv);

        mDownloadIV = view.findViewById(res.IdRes.download_iv);
        mPodcastVG = view.findViewById(res.IdRes.podcast_vg);
        mSaveIV = view.findViewById(res.IdRes.save_iv);
        mShareIV = view.findViewById(res.IdRes.share_iv);

        mDownloadIV.setOnClickListener(v -> onDownloadItemClicked());
        mPodcastVG.setOnClickListener(v -> onPodcastItemClicked());
        mSaveIV.setOnClickListener(v -> onSaveItemClicked());
        mShareIV.setOnClickListener(v -> onShareItemClicked());
    }

    /**
     * Converts each item one-to-one, keeping the order; a null list throws in the loop.
     */
    private List<MusicItemInfo> convert(List<YTMPItem> ytmpItemList) {
        List<MusicItemInfo> newList = new ArrayList<>();
        for (YTMPItem item : ytmpItemList) {
            newList.add(item.convert2MusicItemInfo());
        }
        return newList;
    }

    /**
     * Local files are filtered out after conversion. For example, three items with one local file
     * leave two entries cached under "batchSelectData". If all items are local, the batch screen
     * still opens with an empty list; only an empty conversion returns early.
     */
    private void onDownloadItemClicked() {
        List<MusicItemInfo> localSongModels = convert(mYTMPItemList);
        if (CollectionUtils.isEmpty(localSongModels)) {
            return;
        }

        List<MusicItemInfo> musicItemInfoList = new ArrayList<>();
        for (MusicItemInfo itemInfo : localSongModels) {
            if (!itemInfo.isLocalFile()) {
                musicItemInfoList.add(itemInfo);
            }
        }
        ObjectCache.putCachedObject("batchSelectData", musicItemInfoList);

        Intent intent = new Intent(getContext(), BatchSelectSongActivity.class);
        intent.putExtra("targetAction", 1);
        getContext().startActivity(intent);
    }

    /**
     * Opens the detail screen only when the channel carries a podcast. The extra key "podcast" is
     * the one YTMPodcastDetailActivity reads.
     */
    private void onPodcastItemClicked() {
        if (mYTMPodcastChannel.ytmPodcast == null) {
            return;
        }

        Intent intent = new Intent(getContext(), YTMPodcastDetailActivity.class);
        intent.putExtra("podcast", mYTMPodcastChannel.ytmPodcast);
        getContext().startActivity(intent);
    }

    private void onSaveItemClicked() {
        // The view's selected flag stands for "saved". Selected removes the playlist by browseId;
        // unselected inserts the converted playlist. The flag is flipped after either database
        // call.
        if (saveIV.isSelected()) {
            MusicDbHelper.deleteByThirdPlaylistId(getContext(), mYTMPodcastChannel.browseId);
            ToastUtils.makeText(Framework.getContext(), StringIds.removed_from_library).show();
        } else {
            MusicDbHelper.insertPlayList(getContext(), mYTMPodcastChannel.convert2PlaylistInfo());
            ToastUtils.makeText(Framework.getContext(), StringIds.saved_to_library).show();
        }
        saveIV.setSelected(!saveIV.isSelected());
    }

    private void onShareItemClicked() {
        // The share link inserts browseId into a playlist share format, not the channel format the
        // detail activity uses.
        String shareUrl = String.format("https://music.youtube.com/playlist?list=%s&feature=share", mYTMPodcastChannel.browseId);
        ShareDialog shareDialog = new ShareDialog(getContext(), shareUrl);
        shareDialog.show();
    }

    /**
     * titleTV is set only when a podcast is linked, so without one it keeps its earlier text. The
     * description view is hidden when the text is null or empty.
     */
    public void updateInfo(YTMPodcastChannel podcastChannel, List<YTMPItem> ytmpItemList) {
        mYTMPodcastChannel = podcastChannel;
        mYTMPItemList = ytmpItemList;

        nameTV.setText(mYTMPodcastChannel.title);

        if (mYTMPodcastChannel.ytmPodcast != null) {
            titleTV.setText(mYTMPodcastChannel.ytmPodcast.name);
        }

        String desc = mYTMPodcastChannel.getDescription();
        descriptionTV.setText(mYTMPodcastChannel.getDescription());
        descriptionTV.setVisibility(TextUtils.isEmpty(desc) ? GONE : VISIBLE);

        saveIV.setSelected(YTMusicLibrary.isPodcastSaved(getContext(), podcastChannel));
        // Download is enabled only when the app configuration supports it and YTMApiParams reports
        // it is available; both must hold.
        downloadIV.setEnabled(Framework.getConfig().isYTBDownloadSupport() && YTMApiParams.get().isAvailable());

        // Channel artwork goes through AvatarModel with the base class's mRequestListener, while
        // podcast artwork loads from the plain string. An empty URL skips the load and leaves the
        // previous image.
        if (!TextUtils.isEmpty(podcastChannel.artwork)) {
            Glide.with(getContext())
                    .load(new AvatarModel(podcastChannel.artwork))
                    .placeholder(DrawableIds.artwork_placeholder)
                    .listener(mRequestListener)
                    .into(mSnapshotIV);
        }

        if (mYTMPodcastChannel.ytmPodcast != null && !TextUtils.isEmpty(mYTMPodcastChannel.ytmPodcast.artwork)) {
            Glide.with(getContext())
                    .load(mYTMPodcastChannel.ytmPodcast.artwork)
                    .placeholder(DrawableIds.artwork_placeholder)
                    .into(podcastIV);
        }
    }
}
