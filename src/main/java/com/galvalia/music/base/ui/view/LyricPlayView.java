/*
 * Shows the current track's lyrics with a toolbar for sharing, editing, searching, timing
 * adjustment and settings. It locks the lyrics behind a reward ad once a stored view counter
 * passes a limit read from remote config. The parent class supplies mMusicItemInfo, setMainColor
 * tints the masks and records colors for sharing, and onResume is called each time the screen
 * shows to bump the counter and decide the lock. Toolbar actions look up the lyric through
 * LyricHelper and open other activities with Intent extras. The embedded AdjustLyricView reads and
 * reports back through getLyric, getMetadata, onAdjusted and onDismiss, and setOnTapListener
 * routes taps on the lyric text.
 */
package com.galvalia.music.base.ui.view;

import config.RemoteConfig;

import app.dialog2.RewardAdDialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galvalia.app.admob.AdConstants;
import com.galvalia.app.admob.DefaultOnAdStatusListener;
import com.galvalia.app.admob.util.AdUtil;
import com.galvalia.music.base.lyrics.Metadata;
import com.galvalia.music.base.lyrics.request.LyricHelper;
import com.galvalia.music.base.lyrics.ui.LyricSettingActivity;
import com.galvalia.music.base.lyrics.ui.SearchLyricInputActivity;
import com.galvalia.music.base.lyrics.ui.SearchLyricResultActivity;
import com.galvalia.music.base.lyrics.view.AbsPlayView;
import com.galvalia.music.base.lyrics.view.AdjustLyricView;
import com.galvalia.music.base.lyrics.view.LrcView;
import com.galvalia.music.base.lyrics.view.lyricview.LyricContentView;
import com.galvalia.music.base.ui.MusicShareLyricActivity;
import com.galvalia.music.base.util.LyricUnlockUtil;
import com.galvalia.music.base.util.MusicShareUtil;
import com.galvalia.music.base.util.PaletteUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.lyric.Lyric;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.DrawableUtils;
import com.dalmelia.lib.uitls.SharePreferenceManager;

import java.util.ArrayList;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import resources.ViewIds;

import toast.ToastUtils;

/**
 * Implements both adjust-view interfaces so the adjust panel can pull the lyric and its metadata
 * from here and push timing offsets back.
 */
public class LyricPlayView extends AbsPlayView implements AdjustLyricView.OnLyricAdjustListener, AdjustLyricView.LyricMetadataProvider {
    private AdjustLyricView mAdjustLyricView;

    private ViewGroup mLyricToolbar;
    private View mShareIV;
    private View mEditIV;
    private View mSearchIV;
    private View mSearchTV;
    private View mAdjustIV;
    /**
     * Set by setMainColor and forwarded with mSecondColor to the share screen as Intent extras.
     */
    private int mMainColor;
    private int mSecondColor;
    private LyricContentView mLyricContentView;
    private View mMaskView;
    private View mMaskView1;
    private View mSettingIV;

    private ImageView settingIV;

    private View editIV;
    private View shareIV;
    private View searchIV;
    private View searchTV;
    private View adjustTipView;
    private View lockMaskView;

    public LyricPlayView(Context context) {
        this(context, null);
    }

    public LyricPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds.lyricPlayView, this);
        bindView(this);
        // Registers this view as both the adjust listener and the metadata provider; it must run
        // after bindView, which assigns mAdjustLyricView.
        mAdjustLyricView.setOnLyricAdjustListener(this, this);
    }

    private void bindView(View view) {
        mLyricContentView = view.findViewById(ViewIds.lyricContentView);
        mMaskView = view.findViewById(ViewIds.maskView);
        mMaskView1 = view.findViewById(ViewIds.maskView1);
        mAdjustLyricView = view.findViewById(ViewIds.adjustLyricView);
        mLyricToolbar = view.findViewById(ViewIds.lyricToolbar);
        lockMaskView = view.findViewById(ViewIds.lockMaskView);
        adjustTipView = view.findViewById(ViewIds.adjustTipView);
        shareIV = view.findViewById(ViewIds.shareIV);
        editIV = view.findViewById(ViewIds.editIV);
        searchTV = view.findViewById(ViewIds.searchTV);
        searchIV = view.findViewById(ViewIds.searchIV);
        settingIV = view.findViewById(ViewIds.settingIV);

        // The m-prefixed fields found here for the same ids as above get the click listeners,
        // while the unprefixed fields are the ones setFakeMode changes.
        mShareIV = view.findViewById(ViewIds.shareIV);
        mSettingIV = view.findViewById(ViewIds.settingIV);
        mSearchIV = view.findViewById(ViewIds.searchIV);
        mSearchTV = view.findViewById(ViewIds.searchTV);
        mAdjustIV = view.findViewById(ViewIds.adjustIV);
        mEditIV = view.findViewById(ViewIds.editIV);

        mShareIV.setOnClickListener(v -> onShareClicked());
        mSettingIV.setOnClickListener(v -> onLyricSettingClicked());
        mSearchIV.setOnClickListener(v -> onSearchClicked());
        // The search icon and the search text both lead to the same handler.
        mSearchTV.setOnClickListener(v -> onSearchClicked());
        mAdjustIV.setOnClickListener(v -> onAdjustClicked());
        mEditIV.setOnClickListener(v -> onEditItemClicked());
    }

    private void onAdjustClicked() {
        // The toolbar is made INVISIBLE rather than GONE, so it keeps its space while the adjust
        // panel shows; onDismiss makes it visible again. Nothing in this class shows the tip view
        // again once adjusting starts.
        mLyricToolbar.setVisibility(View.INVISIBLE);
        mAdjustLyricView.show();
        adjustTipView.setVisibility(View.GONE);
    }

    private void onEditItemClicked() {
        // With no stored lyric there is nothing to edit, so the search flow opens instead.
        Lyric lyric = LyricHelper.getLyricByInfo(mMusicItemInfo);
        if (lyric == null) {
            onSearchClicked();
            return;
        }

        // The result screen receives a list, so the single stored lyric is wrapped in one, with
        // isEdit passed as true.
        ArrayList<Lyric> lyrics = new ArrayList<>();
        lyrics.add(lyric);
        Intent intent = new Intent(getContext(), SearchLyricResultActivity.class);
        intent.putExtra("metadata", new Metadata(mMusicItemInfo));
        intent.putExtra("lyrics", lyrics);
        intent.putExtra("isEdit", true);
        getContext().startActivity(intent);
    }

    private void onShareClicked() {
        // Sharing needs both a track and a stored lyric; otherwise only a warning toast shows and
        // no screen opens.
        if (mMusicItemInfo == null || LyricHelper.getLyricByInfo(mMusicItemInfo) == null) {
            ToastUtils.warning(Framework.getContext(), StringIds.lyricNotFound).show();
            return;
        }

        Intent intent = new Intent(getContext(), MusicShareLyricActivity.class);
        intent.putExtra("musicItemInfo", mMusicItemInfo);
        intent.putExtra("mainColor", mMainColor);
        intent.putExtra("secondColor", mSecondColor);
        // The share text is built from the track's ytVideoId.
        intent.putExtra("shareText", MusicShareUtil.getShareText(mMusicItemInfo.ytVideoId));
        getContext().startActivity(intent);
    }

    private void onLyricSettingClicked() {
        Intent intent = new Intent(getContext(), LyricSettingActivity.class);
        getContext().startActivity(intent);
    }

    private void onSearchClicked() {
        // Without a current track the tap does nothing.
        if (mMusicItemInfo == null) return;

        Metadata metadata = new Metadata(mMusicItemInfo);
        // Stores the player position together with the SystemClock.elapsedRealtime value read at
        // the same moment, so the receiving screen knows when that position was valid.
        metadata.position = MediaPlayer.getInstance().getCurrentPosition();
        metadata.timestamp = SystemClock.elapsedRealtime();
        Intent intent = new Intent(getContext(), SearchLyricInputActivity.class);
        intent.putExtra("metadata", metadata);
        intent.putExtra("source", mMusicItemInfo);
        intent.putExtra("coverPath", mMusicItemInfo.getPosterUrl());
        getContext().startActivity(intent);
    }

    @Override
    public Lyric getLyric() {
        if (mMusicItemInfo == null) return null;

        return LyricHelper.getLyricByInfo(mMusicItemInfo);
    }

    @Override
    public Metadata getMetadata() {
        return new Metadata(mMusicItemInfo);
    }

    @Override
    public void onAdjusted(long timestamp) {
        // An offset is applied only when a lyric exists for the current track; otherwise the
        // callback is dropped.
        if (mMusicItemInfo == null || LyricHelper.getLyricByInfo(mMusicItemInfo) == null) {
            return;
        }
        mLyricContentView.setAdjustTime(timestamp);
    }

    @Override
    public void onDismiss() {
        mLyricToolbar.setVisibility(View.VISIBLE);
        mAdjustLyricView.setVisibility(View.GONE);
        // Resetting the offset to zero when the panel closes clears any preview applied through
        // onAdjusted.
        mLyricContentView.setAdjustTime(0L);
    }

    /**
     * The counter is incremented before the lock check, so this visit itself counts. Example: with
     * a limit of 12 and a stored count of 12, this call stores 13, and 13 > 12 shows the mask if
     * ads are enabled, a lyric exists and lyrics are not marked free. The reward ad is preloaded
     * only when the mask is shown.
     */
    public void onResume() {
        increaseViewCount();

        boolean shouldUnLock = shouldUnLock();
        lockMaskView.setVisibility(shouldUnLock ? View.VISIBLE : View.GONE);
        if (shouldUnLock) {
            AdUtil.preloadRewardAd(getContext(), AdConstants.AdUnit.MUSIC_CORE_REWARD);
        }
    }

    private int getViewCount() {
        // Read from the admob preference file with a default of 0, so counting starts at zero when
        // nothing is stored yet.
        return SharePreferenceManager.getInt(getContext(), "admob", "key_lyric_view_count", 0);
    }

    private void increaseViewCount() {
        int viewCount = getViewCount();
        // Persisted under one key for every track, so the count builds up across tracks and app
        // restarts.
        SharePreferenceManager.putInt(getContext(), "admob", "key_lyric_view_count", viewCount + 1);
    }

    // Lyrics get locked behind a reward ad once the free view count is used up.
    private boolean shouldUnLock() {
        // There is nothing to lock when the track has no stored lyric.
        if (getLyric() == null) return false;

        if (Framework.getConfig().isAdEnabled() && AdUtil.isAdEnabled(AdConstants.AdUnit.MUSIC_CORE_REWARD)) {
            int viewCount = getViewCount();
            // The comparison is strictly greater, so the lock starts at the first count above the
            // limit; LyricUnlockUtil.isLyricFree overrides it whatever the count.
            if (viewCount > getMaxFreeViewCount() && !LyricUnlockUtil.isLyricFree(getContext())) {
                return true;
            }
        }
        return false;
    }

    private static int getMaxFreeViewCount() {
        return RemoteConfig.getInt(Framework.getContext(), 12, "admob", "lyric_free_view_count");
    }

    public void setFakeMode(boolean fakeMode) {
        // Only the true case changes views: the adjust panel, share, edit and search text are
        // removed, the search icon stays, and the setting icon switches to another drawable.
        if (fakeMode) {
            mAdjustLyricView.setVisibility(View.GONE);
            shareIV.setVisibility(View.GONE);
            editIV.setVisibility(View.GONE);
            searchTV.setVisibility(View.GONE);
            searchIV.setVisibility(View.VISIBLE);
            settingIV.setImageResource(DrawableIds.fakeSettingIcon);
        }
    }

    public void setMainColor(int mainColor, Bitmap cover) {
        mMainColor = mainColor;
        // The caller gives the main color, while the secondary color comes from the cover bitmap;
        // both are handed to the share screen.
        mSecondColor = PaletteUtils.getSecondaryColor(cover);
        mMaskView.setBackground(DrawableUtils.createGradient(mainColor, 1, 80));
        mMaskView1.setBackground(new ColorDrawable(mainColor));
    }

    public void setOnTapListener(final LrcView.OnTapListener listener) {
        // Taps are resolved in order of priority: a shown lock mask opens the reward ad, an open
        // adjust panel is dismissed, and only otherwise does the caller's listener get the tap.
        // isShown also needs every ancestor to be visible.
        mLyricContentView.setOnTapListener((lrcView, x, y) -> {
            if (lockMaskView.isShown()) {
                onUnlockItemClicked();
            } else if (mAdjustLyricView.isShown()) {
                mAdjustLyricView.onDismiss();
            } else {
                listener.onTap(lrcView, x, y);
            }
        });
    }

    private void onUnlockItemClicked() {
        RewardAdDialog dialog = new RewardAdDialog(getContext());
        dialog.setAdStatusListener(new DefaultOnAdStatusListener() {
            @Override
            public void onAdDismiss(boolean rewarded) {
                // This hides the mask only for the current screen; the stored count is unchanged,
                // so the next onResume decides the lock again.
                lockMaskView.setVisibility(View.GONE);
            }
        });
        dialog.show();
    }
}
