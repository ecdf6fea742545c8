/*
 * Renders the top search hit with its artwork, title and info, plus action buttons that route taps
 * to navigation, the item menu or playback. update stores the item that every click handler reads,
 * so it must run before any tap. The play, shuffle and radio buttons start playback through
 * MusicPlayHelper. Each uses a queue source built from the item's radio or shuffle action, or
 * plays a single track when play has no radio action.
 */
package com.galvalia.app.youtube.music.ui.view;

import ytmusic.R;

import app.dialog2.MusicItemMenuDialog;

import youtube.nav.YtmItemNavigator;

import api.ApiUrls;

import toast.ToastUtils;

import app.image.AvatarModel;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvalia.app.youtube.api.model.YTMItem;
import com.galvalia.app.youtube.api.model.YTMItem.YTMItemType;
import com.galvalia.music.base.queue.ArtistRadioQueueSource;
import com.galvalia.music.base.queue.MusicMixQueueSource;
import com.galvalia.music.base.util.MusicPlayHelper;
import com.bumptech.glide.Glide;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.whatsapp.sticker.base.Framework;

import history.SearchHistoryStore;

public class YTMSearchTopResultView extends LinearLayout {

    private YTMItem mYtmSearchItem;
    private View mRootView;
    private ImageView avatarIV;
    private ImageView snapshotIV;
    private TextView titleTV;
    private TextView infoTV;
    private View mMoreIV;
    private View mPlayBtn;
    private View mShuffleBtn;
    private View mRadioBtn;

    private ViewGroup itemActionVG;
    private ViewGroup playlistActionVG;
    private ImageView moreIV;
    private View playBtn;
    private View shuffleBtn;

    public YTMSearchTopResultView(Context context) {
        this(context, null);
    }

    public YTMSearchTopResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ytm_view_search_top_result, this);
        bindView(this);
    }

    private void bindView(View root) {
        snapshotIV = root.findViewById(R.id.image);
        avatarIV = root.findViewById(R.id.thumbImage);
        titleTV = root.findViewById(R.id.titleTV);
        infoTV = root.findViewById(R.id.infoTV);
        shuffleBtn = root.findViewById(R.id.shuffleBtn);
        playBtn = root.findViewById(R.id.playBtn);
        itemActionVG = root.findViewById(R.id.itemAction);
        playlistActionVG = root.findViewById(R.id.playlistAction);
        moreIV = root.findViewById(R.id.more);

        // mMoreIV, mPlayBtn and mShuffleBtn look up the same ids as moreIV, playBtn and
        // shuffleBtn, so each pair points at one view.
        mRootView = root.findViewById(R.id.root);
        mMoreIV = root.findViewById(R.id.more);
        mPlayBtn = root.findViewById(R.id.playBtn);
        mShuffleBtn = root.findViewById(R.id.shuffleBtn);
        mRadioBtn = root.findViewById(R.id.radioBtn);

        mRootView.setOnClickListener((v) -> {
            onItemClicked();
        });
        mMoreIV.setOnClickListener((v) -> {
            onMoreItemClicked();
        });
        mPlayBtn.setOnClickListener((v) -> {
            onPlayClicked();
        });
        mShuffleBtn.setOnClickListener((v) -> {
            onShuffleClicked();
        });
        mRadioBtn.setOnClickListener((v) -> {
            onRadioClicked();
        });
    }

    /**
     * The source URL is built by formatting the video id into ApiUrls' video URL format, and the
     * track name is used as both track and title.
     */
    private MusicItemInfo buildMusicItem(String videoId, String trackName) {
        MusicItemInfo musicItem = new MusicItemInfo();
        musicItem.sourceWebsiteUrl = String.format(ApiUrls.getVideoUrlFormat(), videoId);
        musicItem.ytVideoId = videoId;
        musicItem.track = trackName;
        musicItem.title = trackName;
        musicItem.mediaType = 2;
        return musicItem;
    }

    /**
     * Every action first checks YtmItemNavigator.checkLyricFreeOrPrompt and does nothing when it returns
     * false.
     */
    private void onItemClicked() {
        if (!YtmItemNavigator.checkLyricFreeOrPrompt(getContext())) {
            return;
        }
        YtmItemNavigator.openItem(getContext(), mYtmSearchItem);
    }

    private void onMoreItemClicked() {
        if (!YtmItemNavigator.checkLyricFreeOrPrompt(getContext())) {
            return;
        }
        // Items that are not songs behave like a tap on the whole card, which runs the check
        // again. Songs instead open the menu dialog for the converted item.
        if (mYtmSearchItem.itemType != YTMItem.YTMItemType.SONG) {
            onItemClicked();
            return;
        } else {
            MusicItemMenuDialog menuDialog = new MusicItemMenuDialog(getContext(), mYtmSearchItem.convert2MusicItemInfo());
            menuDialog.show();
        }
    }

    private void onPlayClicked() {
        if (!YtmItemNavigator.checkLyricFreeOrPrompt(getContext())) {
            return;
        }
        // Songs and videos are recorded in recent history before playback starts.
        saveRecentPlayed();

        MusicItemInfo musicItemInfo = mYtmSearchItem.convert2MusicItemInfo();
        // With a radio action, playback is queued as a mix that continues from the item. Without
        // one, only this item is played.
        if (mYtmSearchItem.radioAction != null) {
            MusicMixQueueSource source = new MusicMixQueueSource(musicItemInfo, mYtmSearchItem.radioAction);
            MusicPlayHelper.playWithSource(getContext(), musicItemInfo, source);
        } else {
            MusicPlayHelper.playSingle(getContext(), musicItemInfo);
        }
    }

    private void onRadioClicked() {
        play(mYtmSearchItem.radioAction);
    }

    private void onShuffleClicked() {
        play(mYtmSearchItem.shuffleAction);
    }

    private void play(YTMItem.YTMItemAction action) {
        if (!YtmItemNavigator.checkLyricFreeOrPrompt(getContext())) {
            return;
        }
        // If there is no action, or the action has no video id, playback cannot start, so a
        // warning is shown instead.
        if (action == null || TextUtils.isEmpty(action.getVideoId())) {
            ToastUtils.warning(Framework.getContext(), R.string.music_not_support).show();
            return;
        }

        // This writes into the item's own action extras. Repeated taps overwrite the same two
        // keys.
        action.extras.put("artistId", mYtmSearchItem.id);
        action.extras.put("name", mYtmSearchItem.title);
        ArtistRadioQueueSource source = new ArtistRadioQueueSource(mYtmSearchItem.title, action);
        // The first track's name comes from the queue source's name, not from the item title.
        MusicItemInfo musicItemInfo = buildMusicItem(action.getVideoId(), source.getName());
        MusicPlayHelper.playWithSource(getContext(), musicItemInfo, source);
    }

    private void saveRecentPlayed() {
        // Items with no id are skipped, and only songs and videos are stored in recent played.
        if (mYtmSearchItem == null) {
            return;
        }
        if (TextUtils.isEmpty(mYtmSearchItem.id)) {
            return;
        }
        if (mYtmSearchItem.itemType == YTMItemType.SONG || mYtmSearchItem.itemType == YTMItemType.VIDEO) {
            SearchHistoryStore.addRecentPlayed(getContext(), mYtmSearchItem.id);
        }
    }

    public YTMItem getData() {
        return mYtmSearchItem;
    }

    public void update(YTMItem data) {
        // A null item hides the view and keeps the previous item. A later non-null call does not
        // make it visible again.
        if (data == null) {
            setVisibility(GONE);
            return;
        }
        mYtmSearchItem = data;
        // Playlists show the playlist action group, and every other type shows the item action
        // group.
        itemActionVG.setVisibility(mYtmSearchItem.isPlaylist() ? GONE : VISIBLE);
        playlistActionVG.setVisibility(mYtmSearchItem.isPlaylist() ? VISIBLE : GONE);
        if (mYtmSearchItem.itemType == YTMItemType.SONG) {
            // The icon is changed only for songs; other types keep whatever the more view
            // currently shows.
            moreIV.setImageResource(R.drawable.more2);
        }
        // artists show their artwork in the avatar view instead of the snapshot
        ImageView thumbIV = snapshotIV;
        if (mYtmSearchItem.itemType == YTMItemType.ARTIST) {
            thumbIV = avatarIV;
            avatarIV.setVisibility(VISIBLE);
            snapshotIV.setVisibility(GONE);
        } else {
            avatarIV.setVisibility(GONE);
            snapshotIV.setVisibility(VISIBLE);
        }

        // If there is no artwork, the launcher foreground is set directly instead of starting a
        // load.
        if (!TextUtils.isEmpty(mYtmSearchItem.artwork)) {
            Glide.with(getContext()).load(new AvatarModel(mYtmSearchItem.artwork)).
                    placeholder(R.drawable.ic_launcher_foreground).
                    into(thumbIV);
        } else {
            thumbIV.setImageResource(R.drawable.ic_launcher_foreground);
        }

        titleTV.setText(mYtmSearchItem.title);
        infoTV.setText(mYtmSearchItem.info);
    }
}
