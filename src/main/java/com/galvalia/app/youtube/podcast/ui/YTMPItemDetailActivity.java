/*
 * Shows the detail page of one podcast item passed in the intent: title, channel name, info,
 * description and a thumbnail whose colors tint the header. The play and favorite icons start from
 * the player's current item and the saved-music library, and later taps flip them locally. Buttons
 * start or toggle playback, start a download of the video, open a share dialog for a link, save or
 * unsave the item, and open a more-options dialog whose dismissal re-reads the saved state.
 */
package com.galvalia.app.youtube.podcast.ui;

import dialog.ItemMoreDialog;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import api.ApiUrls;

import app.base.ToolbarBaseActivity;

import com.galvalia.app.youtube.api.model.YTMPItem;
import com.galvalia.music.base.util.MusicPlayHelper;
import com.galvalia.music.base.util.PaletteUtils;
import com.galvalia.music.base.util.YTMusicLibrary;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.util.DownloadUtils;
import com.torlabex.whatsapp.sticker.base.Framework;

import res.R;

import share.ShareDialog;

public class YTMPItemDetailActivity extends ToolbarBaseActivity {

    private TextView titleView;
    private TextView infoView;
    private TextView channelNameView;
    private ImageView thumbnailView;
    private TextView descriptionView;

    /**
     * playIcon and favoriteIcon look up the same view ids as playButton and favoriteButton. Each
     * pair is therefore one view that holds the selection state and takes the clicks.
     */
    private View frontView;
    private ImageView playIcon;
    private View favoriteIcon;

    private View playButton;
    private View shareButton;
    private View shareLinkButton;
    private View favoriteButton;
    private View moreButton;
    private View closeButton;

    private YTMPItem item;

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }

    @Override
    protected boolean isLightStatusBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ytmp_item_detail);
        bindViews();

        item = (YTMPItem) getIntent().getSerializableExtra("podcastItem");
        if (item == null) {
            finish();
            return;
        }
        titleView.setText(item.title);
        if (item.ytmPodcastChannel != null) {
            channelNameView.setText(item.ytmPodcastChannel.getPodcastName());
        }
        infoView.setText(item.info);
        descriptionView.setText(item.getDescription());
        // Both icons start from a MusicItemInfo converted from the item. Selected means this item
        // is the one now playing, or that it is saved in the library.
        playIcon.setSelected(MediaPlayer.getInstance().isCurrentlyPlaying(item.convert2MusicItemInfo()));
        favoriteIcon.setSelected(YTMusicLibrary.isMusicSaved(getContext(), item.convert2MusicItemInfo()));
        // The thumbnail URL is made by filling the video id into the format from ApiUrls. Glide
        // shows a placeholder until the image is ready.
        Glide.with(Framework.getContext())
                .load(String.format(ApiUrls.getThumbnailUrlFormat(), item.ytVideoId))
                .placeholder(R.drawable.bg_thumbnail_ph)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable>
                            target, DataSource dataSource, boolean isFirstResource) {
                        // Only a bitmap can feed the palette, so other drawable types leave the
                        // header as it is. Any failure while picking the color is swallowed, and
                        // the header keeps its default background.
                        if (resource instanceof BitmapDrawable) {
                            try {
                                int backgroundColor = PaletteUtils.getSecondaryColor(((BitmapDrawable) resource).getBitmap());
                                frontView.setBackground(PaletteUtils.createTopGradient(backgroundColor));
                            } catch (Throwable ignored) {
                            }
                        }
                        // Returning false in both callbacks lets Glide go on with its normal
                        // handling of the image view, setting the result or handling the failure.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }
                }).into(thumbnailView);
    }

    private void bindViews() {
        titleView = findViewById(R.id.title_view);
        infoView = findViewById(R.id.info_view);
        channelNameView = findViewById(R.id.channel_name_text_view);
        thumbnailView = findViewById(R.id.thumbnail_view);
        descriptionView = findViewById(R.id.description_text_view);

        frontView = findViewById(R.id.header_view);
        playIcon = findViewById(R.id.play_btn);
        favoriteIcon = findViewById(R.id.favorite_btn);

        playButton = findViewById(R.id.play_btn);
        shareButton = findViewById(R.id.share_btn);
        shareLinkButton = findViewById(R.id.share_link_btn);
        favoriteButton = findViewById(R.id.favorite_btn);
        moreButton = findViewById(R.id.more_btn);
        closeButton = findViewById(R.id.close_btn);

        playButton.setOnClickListener(this::onPlayClicked);
        shareButton.setOnClickListener(this::onShareClicked);
        shareLinkButton.setOnClickListener(this::onShareLinkClicked);
        favoriteButton.setOnClickListener(this::onFavoriteClicked);
        moreButton.setOnClickListener(this::onMoreClicked);
        closeButton.setOnClickListener(this::onCloseClicked);
    }

    private void onPlayClicked(View view) {
        togglePlay();
    }

    private void onShareClicked(View view) {
        downloadVideo();
    }

    private void onShareLinkClicked(View view) {
        showShareLinkDialog();
    }

    private void onFavoriteClicked(View view) {
        toggleFavorite();
    }

    private void onMoreClicked(View view) {
        showMoreMenu();
    }

    private void onCloseClicked(View view) {
        close();
    }

    private void close() {
        finish();
    }

    private void downloadVideo() {
        // The share button leads here. It hands the video URL, built from the ApiUrls format and
        // the video id, to the download helper.
        DownloadUtils.startDownload(this, String.format(ApiUrls.getVideoUrlFormat(), item.ytVideoId));
    }

    private void showMoreMenu() {
        ItemMoreDialog dialog = new ItemMoreDialog(this, item);
        // The dialog may change whether the item is saved, so the favorite icon is read again from
        // the library when the dialog closes.
        dialog.setOnDismissListener(this::refreshFavoriteState);
        dialog.show();
    }

    private void refreshFavoriteState(DialogInterface dialog) {
        favoriteIcon.setSelected(YTMusicLibrary.isMusicSaved(getContext(), item.convert2MusicItemInfo()));
    }

    private void togglePlay() {
        MusicItemInfo currentItem = item.convert2MusicItemInfo();
        // If this item is already loaded in the player, only play and pause are toggled. Otherwise
        // playback starts afresh through a queue, with isVideoMode set in the extras.
        if (MediaPlayer.getInstance().getCurrentItem() != null
                && MediaPlayer.getInstance().getCurrentItem().equals(currentItem)) {
            MediaPlayer.getInstance().togglePlayPause();
        } else {
            Bundle extra = new Bundle();
            extra.putBoolean("isVideoMode", true);
            MusicPlayHelper.playWithQueue(this, currentItem, extra);
        }
        // The icon is flipped rather than read again from the player, so it relies on the call
        // above having changed the playing state.
        playIcon.setSelected(!playIcon.isSelected());
    }

    private void toggleFavorite() {
        // An unsaved item is saved and a saved one unsaved, explicitly. The icon is then flipped
        // locally rather than re-read.
        if (!favoriteIcon.isSelected()) {
            YTMusicLibrary.setMusicSaved(this, item.convert2MusicItemInfo(), true);
        } else {
            YTMusicLibrary.setMusicSaved(this, item.convert2MusicItemInfo(), false);
        }
        favoriteIcon.setSelected(!favoriteIcon.isSelected());
    }

    private void showShareLinkDialog() {
        // The video id is filled into a link that the share dialog offers.
        String videoLink = String.format("https://music.youtube.com/watch?v=%s&feature=share", item.ytVideoId);
        ShareDialog dialog = new ShareDialog(this, videoLink);
        dialog.show();
    }
}
