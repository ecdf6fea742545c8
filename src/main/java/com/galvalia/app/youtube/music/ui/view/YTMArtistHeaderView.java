/*
 * Header of an artist page: the avatar under a black gradient mask, a subscribe toggle with the
 * subscriber count, and shuffle and radio buttons. updateUI must run first, because it stores the
 * artist, reads whether the artist is saved and loads the avatar; until then the click handlers
 * ignore taps. Shuffle and radio each turn one of the artist's actions into a play queue source
 * plus a starting item, then record the artist through OfflineTrackSource.
 */
package com.galvalia.app.youtube.music.ui.view;

import res.ResourceIds;
import res.LayoutIds;
import res.StringRes;

import api.ApiUrls;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvalia.app.youtube.api.model.YTMArtist;
import com.galvalia.app.youtube.api.model.YTMItem;
import com.galvalia.music.base.queue.ArtistRadioQueueSource;
import com.galvalia.music.base.util.ArtistSubscriptionHelper;
import com.galvalia.music.base.util.ImageLoadHelper;
import com.galvalia.music.base.util.MusicPlayHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.DrawableUtils;

import offline.OfflineTrackSource;
import toast.ToastUtils;

public class YTMArtistHeaderView extends LinearLayout {

    private ImageView mAvatarIV;
    private View mMaskView;

    private TextView subCountIV;
    private TextView subStatusIV;
    private View subscribeVG;

    private View mSubscribeVG;
    private View mShuffleBtn;
    private View mRadioBtn;

    private YTMArtist mYtmArtist;

    public YTMArtistHeaderView(Context context) {
        this(context, null);
    }

    public YTMArtistHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(LayoutIds.ytm_artist_header, this);
        bindView(this);
        // Builds the black gradient over the avatar once, at construction.
        mMaskView.setBackground(DrawableUtils.createGradient(getResources().getColor(android.R.color.black), 1, 80));
    }

    private void bindView(View itemView) {
        mAvatarIV = itemView.findViewById(ResourceIds.avatar_iv);
        subStatusIV = itemView.findViewById(ResourceIds.sub_status_iv);
        subCountIV = itemView.findViewById(ResourceIds.sub_count_iv);
        mMaskView = itemView.findViewById(ResourceIds.mask_view);
        // subscribeVG and mSubscribeVG hold the same view; the click handler reads and writes
        // selection through subscribeVG.
        subscribeVG = mSubscribeVG = itemView.findViewById(ResourceIds.subscribe_vg);
        mShuffleBtn = itemView.findViewById(ResourceIds.shuffle_btn);
        mRadioBtn = itemView.findViewById(ResourceIds.radio_btn);

        mSubscribeVG.setOnClickListener(v -> onSubscribeClicked());
        mShuffleBtn.setOnClickListener(v -> onShuffleBtnClicked());
        mRadioBtn.setOnClickListener(v -> onPlayBtnClicked());
    }

    /**
     * Builds a minimal starting item: the URL is the API's video URL format filled with the id,
     * and both track and title take the given name.
     */
    private MusicItemInfo buildMusicItem(String videoId, String artist) {
        MusicItemInfo itemInfo = new MusicItemInfo();
        itemInfo.sourceWebsiteUrl = String.format(ApiUrls.getVideoUrlFormat(), videoId);
        itemInfo.ytVideoId = videoId;
        itemInfo.track = artist;
        itemInfo.title = artist;
        itemInfo.mediaType = 2;
        return itemInfo;
    }

    private void onPlayBtnClicked() {
        if (mYtmArtist != null) {
            play(mYtmArtist.radioAction);
        }
    }

    private void onShuffleBtnClicked() {
        if (mYtmArtist != null) {
            play(mYtmArtist.shuffleAction);
        }
    }

    private void onSubscribeClicked() {
        if (mYtmArtist == null) {
            return;
        }

        // Subscription changes need an account service and a logged-in user; otherwise the tap is
        // ignored.
        if (Framework.getAccountService() == null || !Framework.getAccountService().checkLoginStatus(getContext())) {
            return;
        }

        // Selection stands for the current subscription, so a tap on a selected view removes the
        // artist and otherwise saves it, then flips the state and refreshes label and count.
        if (subscribeVG.isSelected()) {
            ArtistSubscriptionHelper.removeArtist(getContext(), mYtmArtist);
        } else {
            ArtistSubscriptionHelper.saveArtist(getContext(), mYtmArtist);
        }
        subscribeVG.setSelected(!subscribeVG.isSelected());

        updateSubscribeStatus(subscribeVG.isSelected());
    }

    private void play(final YTMItem.YTMItemAction action) {
        // An action without a video id cannot start playback and shows a not-available toast
        // instead.
        if (action == null || TextUtils.isEmpty(action.getVideoId())) {
            ToastUtils.error(Framework.getContext(), StringRes.not_available).show();
            return;
        }

        // Writes the artist id and name into the action's own extras before the source is built,
        // so repeated taps overwrite the same keys on the same action object.
        action.extras.put("artistId", mYtmArtist.browseId);
        action.extras.put("name", mYtmArtist.name);
        ArtistRadioQueueSource queueSource = new ArtistRadioQueueSource(mYtmArtist.name, action);
        // The starting item is named after the queue source rather than after a track.
        MusicItemInfo itemInfo = buildMusicItem(action.getVideoId(), queueSource.getName());
        MusicPlayHelper.playWithSource(getContext(), itemInfo, queueSource);

        OfflineTrackSource.recordArtist(getContext(), mYtmArtist.convert2ArtistInfo());
    }

    /**
     * Reads mYtmArtist for the count, so it may only run after updateUI has set the artist.
     */
    private void updateSubscribeStatus(boolean subscribe) {
        subscribeVG.setSelected(subscribe);
        subStatusIV.setText(subscribe ? StringRes.subscribed : StringRes.subscribe);
        subCountIV.setText(mYtmArtist.getSubscribeCount());
    }

    public void updateUI(YTMArtist artist) {
        mYtmArtist = artist;

        updateSubscribeStatus(ArtistSubscriptionHelper.isArtistSaved(getContext(), artist));
        ImageLoadHelper.loadImage(getContext(), artist.avatar, mAvatarIV);
    }
}
