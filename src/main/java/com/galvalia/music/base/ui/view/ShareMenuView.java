/*
 * Runs a full-screen share menu for one song or video: a blurred cover background, a colour strip,
 * a four-column grid of share targets and an optional share-lyrics entry. show makes the view
 * visible, fills it through updateUI and plays the entry animation; the share handlers read the
 * MusicItemInfo and colours stored there, so one of those must run before any tap. Every path out
 * ends in dismiss, which fades the view and then sets it GONE. The share target list is loaded
 * once, off the main thread, at construction time.
 */
package com.galvalia.music.base.ui.view;

import app.ui.adapter.ShareAdapter;

import api.ApiUrls;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.music.base.lyrics.Metadata;
import com.galvalia.music.base.lyrics.request.LyricHelper;
import com.galvalia.music.base.share.MusicShareProvider;
import com.galvalia.music.base.share.ShareHelper;
import com.galvalia.music.base.ui.MusicShareCardActivity;
import com.galvalia.music.base.ui.MusicShareLyricActivity;
import com.galvalia.music.base.util.MusicShareUtil;
import com.galvalia.music.base.util.MusicUtils;
import com.galvalia.music.base.util.PaletteUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.bumptech.glide.RequestBuilder;
import com.torlabex.download.engine.util.ThumbnailLoader;
import com.torlabex.whatsapp.sticker.share.ShareItem;
import com.dalmelia.lib.uitls.SharePreferenceManager;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.BreatheView;

import anim.AnimationEndListener;

import java.util.List;

import resources.AnimIds;
import app.resources.ColorRes;
import resources.DimenIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import resources.ViewIds;

/**
 * mMainColor and mSecondColor are captured in updateUI and passed to the lyric and story-card
 * activities, so both screens share the menu's palette.
 */
public class ShareMenuView extends LinearLayout {

    private ImageView mBgIV;
    private View mColorView;

    private RecyclerView mRecyclerView;
    private ShareAdapter mAdapter;

    private ImageView mCoverIV;

    private BreatheView mBreatheView;

    private TextView mShareLyricTitle;
    private TextView mTitleTV;
    private View mShareLyricVG;
    private View mMaskVG;

    private View mCloseView;

    private int mMainColor;
    private int mSecondColor;
    private MusicItemInfo mMusicItemInfo;

    public ShareMenuView(Context context) {
        this(context, null);
    }

    public ShareMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(LayoutIds.share_menu_view, this);
        bindView(this);

        mAdapter = new ShareAdapter(getContext());
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        // The menu is always closed 300 ms after a pick, letting the tap feedback show first.
        // Non-direct targets that support images open the story-card editor and return early, so
        // they never reach the share recording below. Other non-direct targets run their action
        // with the share text as EXTRA_TEXT. Direct targets skip the action here. A share is
        // recorded only when the item has a video id and lyrics are available.
        mAdapter.setListener((item, isDirect) -> {
            ThreadUtils.postDelayed(() -> dismiss(), 300);
            if (!isDirect && item.supportImage) {
                switchStoryShare(item);
                return;
            }
            if (!isDirect) {
                Bundle extra = new Bundle();
                extra.putString(Intent.EXTRA_TEXT, getShareText());
                item.doAction(getContext(), extra);
            }
            if (!TextUtils.isEmpty(mMusicItemInfo.ytVideoId) && LyricHelper.getLyricByInfo(mMusicItemInfo) != null) {
                ShareHelper.recordShare(new MusicShareProvider(mMusicItemInfo, getContext().getColor(ColorRes.share_card_bg)));
            }
        });
        initShareItem();
    }

    private void bindView(View root) {
        mBgIV = root.findViewById(ViewIds.bg_iv);
        mColorView = root.findViewById(ViewIds.color_view);
        mRecyclerView = root.findViewById(ViewIds.recycler_view);
        mCoverIV = root.findViewById(ViewIds.cover_iv);
        mBreatheView = root.findViewById(ViewIds.breathe_view);
        mShareLyricTitle = root.findViewById(ViewIds.share_lyric_title);
        mShareLyricVG = root.findViewById(ViewIds.share_lyric_vg);
        mTitleTV = root.findViewById(ViewIds.title_tv);
        mMaskVG = root.findViewById(ViewIds.mask_vg);
        mCloseView = root.findViewById(ViewIds.close_view);

        mShareLyricVG.setOnClickListener(v -> onShareLyricClicked());
        mShareLyricTitle.setOnClickListener(v -> onShareLyricClicked());
        mMaskVG.setOnClickListener(v -> onMaskClicked());
        mCloseView.setOnClickListener(v -> onCloseItemClicked());
    }

    private void onCloseItemClicked() {
        dismiss();
    }

    private void onMaskClicked() {
        dismiss();
    }

    /**
     * The close is scheduled before the lyric check, so the menu closes after 200 ms even when no
     * lyrics exist and nothing opens. Opening the lyric screen also clears the guide flag and
     * stops a running breathing hint, so the hint is not offered again.
     */
    private void onShareLyricClicked() {
        ThreadUtils.postDelayed(() -> dismiss(), 200);
        if (LyricHelper.getLyricByInfo(mMusicItemInfo) == null) {
            return;
        }

        Intent intent = new Intent(getContext(), MusicShareLyricActivity.class);
        intent.putExtra("musicItemInfo", mMusicItemInfo);
        intent.putExtra("mainColor", mMainColor);
        intent.putExtra("secondColor", mSecondColor);
        intent.putExtra("shareText", getShareText());
        getContext().startActivity(intent);

        SharePreferenceManager.markGuide("key_show_lyric_share_guide", false);
        if (mBreatheView != null && mBreatheView.isShown()) {
            mBreatheView.onStop();
        }
    }

    /**
     * Share targets are gathered on a worker thread and handed to the adapter on the UI thread,
     * since adapter updates must happen there.
     */
    private void initShareItem() {
        TaskExecutor.execute(() -> {
            List<ShareItem> items = MusicShareUtil.getShareItems(getContext(), true);
            ThreadUtils.runOnUiThread(() -> {
                mAdapter.setShareItems(items);
            });
        }, true);
    }

    /**
     * The title extra follows the item type: the music string for songs, the video string
     * otherwise.
     */
    private void switchStoryShare(ShareItem item) {
        Intent intent = new Intent(getContext(), MusicShareCardActivity.class);
        intent.putExtra("mainColor", mMainColor);
        intent.putExtra("secondColor", mSecondColor);
        intent.putExtra("metadata", getMetadata());
        intent.putExtra("shareItem", item);
        intent.putExtra("shareText", getShareText());
        intent.putExtra("title", getContext().getString(mMusicItemInfo.isMusic() ? StringIds.share_music : StringIds.share_video));
        getContext().startActivity(intent);
    }

    public void show(MusicItemInfo musicItemInfo, int mainColor, Bitmap coverBitmap) {
        setVisibility(VISIBLE);
        updateUI(musicItemInfo, mainColor, coverBitmap);
        Animation animation = AnimationUtils.loadAnimation(getContext(), AnimIds.menu_show);
        startAnimation(animation);
    }

    /**
     * The view stays laid out while the fade runs and only becomes GONE when the animation ends.
     */
    public void dismiss() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
        animation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(GONE);
            }
        });
        startAnimation(animation);
    }

    /**
     * Must run before any click handler, because they all read mMusicItemInfo. The second colour
     * is always recomputed from the bitmap passed in, and the lyric entry is shown only when
     * LyricHelper finds lyrics for the item.
     */
    public void updateUI(MusicItemInfo musicItemInfo, int mainColor, Bitmap coverBitmap) {
        mMusicItemInfo = musicItemInfo;
        mMainColor = mainColor;
        mSecondColor = PaletteUtils.getSecondaryColor(coverBitmap);
        mShareLyricTitle.setVisibility(LyricHelper.getLyricByInfo(musicItemInfo) == null ? GONE : VISIBLE);
        mTitleTV.setText(mMusicItemInfo.isMusic() ? StringIds.share_music : StringIds.share_video);
        mAdapter.setShareContent(getShareText(), null);
        ((RequestBuilder) ThumbnailLoader.createCoverRequest(getContext(), musicItemInfo, 0)
                .placeholder(DrawableIds.img_cover_placeholder))
                .into(mCoverIV);
        changeMainColor(mainColor, coverBitmap);
        checkAndShowGuide(getContext());
    }

    /**
     * The colour strip always updates. The blurred background, radius 25, is replaced only when a
     * bitmap is given, so a null cover leaves the previous background in place.
     */
    private void changeMainColor(int mainColor, Bitmap coverBitmap) {
        mColorView.setBackground(new ColorDrawable(mainColor));
        if (coverBitmap != null) {
            MusicUtils.blurBitmap(getContext(), coverBitmap, 25, blurred -> {
                mBgIV.setImageBitmap(blurred);
            });
        }
    }

    /**
     * The breathing hint appears only when all three hold: the item has a video id, lyrics exist,
     * and the guide flag is still set (read with a default of true). It pulses every 2000 ms with
     * a transparent core.
     */
    private void checkAndShowGuide(Context context) {
        if (TextUtils.isEmpty(mMusicItemInfo.ytVideoId) || LyricHelper.getLyricByInfo(mMusicItemInfo) == null
                || !SharePreferenceManager.showGuide("key_show_lyric_share_guide", true)) {
            return;
        }
        mBreatheView.setVisibility(VISIBLE);
        mBreatheView
                .setInterval(2000)
                .setCoreRadius(5)
                .setDiffusMaxWidth(context.getResources().getDimensionPixelOffset(DimenIds.breathe_max_width))
                .setDiffusColor(context.getResources().getColor(ColorRes.breathe_color))
                .setCoreColor(Color.TRANSPARENT)
                .onStart();
    }

    private Metadata getMetadata() {
        return new Metadata(mMusicItemInfo);
    }

    /**
     * Songs use MusicShareUtil's text for the video id; anything else formats the video id into
     * the API's video URL pattern.
     */
    private String getShareText() {
        if (mMusicItemInfo.isMusic()) {
            return MusicShareUtil.getShareText(mMusicItemInfo.ytVideoId);
        } else {
            return String.format(ApiUrls.getVideoUrlFormat(), mMusicItemInfo.ytVideoId);
        }
    }
}
