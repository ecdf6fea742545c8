/*
 * Builds the header shown above a video's details: title, channel row, an info line, a row of
 * actions and a banner ad. update() fills the views from a YTItem and stores it in mYTItem, which
 * the action handlers read, so update must have succeeded before those actions are used; only the
 * channel tap checks for a missing item. Config flags shape the result: download support shows or
 * hides the download row, and fake status turns the info, share and some download taps into no-ops
 * or warning toasts. The host must forward onPause, onResume and onDestroy so the banner follows
 * its lifecycle.
 */
package com.galvalia.app.youtube.ui.view;

import app.resids.DrawableRes;
import app.resids.LayoutIds;
import app.resids.LayoutIds2;
import app.resids.StringRes;
import app.resids.ViewIds;

import app.dialog2.PlaylistPickerDialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvalia.app.admob.AdConstants;
import com.galvalia.app.admob.util.AdUtil;
import com.galvalia.app.youtube.api.model.YTItem;
import com.galvalia.app.youtube.ui.YTChannelDetailActivity;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.PlayListInfo;
import com.torlabex.download.engine.player.IPlayerDelegate;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.util.DownloadUtils;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityTracker;
import com.dalmelia.lib.uitls.DensityUtils;
import com.dalmelia.lib.uitls.ThreadUtils;

import dialog.CommentDialog;
import dialog.VideoInfoDialog;

import app.image.AvatarModel;
import ytutil.YTLikeHelper;
import toast.ToastUtils;
import share.ShareDialog;

import java.util.ArrayList;
import java.util.List;

public class YTVideoDetailTopView extends LinearLayout {

    /**
     * The m-prefixed fields are the click targets wired in setupViews. Several of them resolve the
     * same ids as the unprefixed fields below, so both names refer to one view.
     */
    private View mInfoVG;
    private View mChannelTV;
    private View mChannelAvatarIV;

    private View mDownloadVG;
    private View mDownloadIV;

    private View mShareVG;
    private View mShareIV;

    private View mPopUpVG;
    private View mPopupIV;

    private View mBackgroundVG;
    private View mBackgroundIV;

    private View mSaveVG;
    private View mSaveIV;

    private View mLikeAndDislikeVG;
    private View mLikeIV;
    private View mLikeCountTV;

    private TextView titleTV;
    private ViewGroup channelVG;
    private ImageView channelAvatarIV;
    private TextView infoTV;
    private TextView channelTV;
    private View moreIV;
    private View actionVG;
    private View downloadVG;
    private View likeIV;
    private View shareVG;
    private ViewGroup adContainer;
    private View adMargin;

    private View mCommentVG;
    private View mCommentIV;

    /**
     * Item last accepted by update; null until then.
     */
    private YTItem mYTItem;

    public YTVideoDetailTopView(Context context) {
        this(context, null);
    }

    public YTVideoDetailTopView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(LayoutIds2.layoutVideoDetailTop, this);
        bindView(this);

        downloadVG.setVisibility(Framework.getConfig().isYTBDownloadSupport() ? VISIBLE : GONE);
        // The channel row is hidden whenever Framework.getConfig().isFakeStatus() is true.
        channelVG.setVisibility(!Framework.getConfig().isFakeStatus() ? VISIBLE : GONE);

        initAd();
    }

    private void bindView(View root) {
        titleTV = root.findViewById(ViewIds.titleTV);
        channelVG = root.findViewById(ViewIds.channelVG);
        channelAvatarIV = root.findViewById(ViewIds.channelAvatarIV);
        infoTV = root.findViewById(ViewIds.infoTV);
        channelTV = root.findViewById(ViewIds.channelTV);
        moreIV = root.findViewById(ViewIds.moreIV);
        actionVG = root.findViewById(ViewIds.actionVG);
        downloadVG = root.findViewById(ViewIds.downloadVG);
        likeIV = root.findViewById(ViewIds.likeIV);
        shareVG = root.findViewById(ViewIds.shareVG);
        adContainer = root.findViewById(ViewIds.adContainer);
        adMargin = root.findViewById(ViewIds.adMargin);

        mChannelTV = root.findViewById(ViewIds.channelTV);
        mChannelAvatarIV = root.findViewById(ViewIds.channelAvatarIV);

        mInfoVG = root.findViewById(ViewIds.infoVG);

        mDownloadVG = root.findViewById(ViewIds.downloadVG);
        mDownloadIV = root.findViewById(ViewIds.downloadIV);

        mShareVG = root.findViewById(ViewIds.shareVG);
        mShareIV = root.findViewById(ViewIds.shareIV);

        mPopupIV = root.findViewById(ViewIds.popupIV);
        mPopUpVG = root.findViewById(ViewIds.popupVG);

        mBackgroundVG = root.findViewById(ViewIds.backgroundVG);
        mBackgroundIV = root.findViewById(ViewIds.backgroundIV);

        mCommentVG = root.findViewById(ViewIds.commentVG);
        mCommentIV = root.findViewById(ViewIds.commentIV);

        mSaveVG = root.findViewById(ViewIds.saveVG);
        mSaveIV = root.findViewById(ViewIds.saveIV);

        mLikeIV = root.findViewById(ViewIds.likeIV);
        mLikeCountTV = root.findViewById(ViewIds.likeCountTV);
        mLikeAndDislikeVG = root.findViewById(ViewIds.likeAndDislikeVG);

        // Listeners are attached right after lookup, so setupViews relies on every id above being
        // present in the inflated layout.
        setupViews();
    }

    /**
     * A container and its icon or label get the same handler, so a tap on either one triggers the
     * action; the like action is wired to three views.
     */
    private void setupViews() {
        mChannelTV.setOnClickListener(v -> onChannelItemClicked());
        mChannelAvatarIV.setOnClickListener(v -> onChannelItemClicked());

        mInfoVG.setOnClickListener(v -> onInfoVGClicked());

        mDownloadVG.setOnClickListener(v -> onDownloadItemClicked());
        mDownloadIV.setOnClickListener(v -> onDownloadItemClicked());

        mShareVG.setOnClickListener(v -> onShareItemClicked());
        mShareIV.setOnClickListener(v -> onShareItemClicked());

        mPopupIV.setOnClickListener(v -> onPopupClicked());
        mPopUpVG.setOnClickListener(v -> onPopupClicked());

        mBackgroundVG.setOnClickListener(v -> onBGPlayClicked());
        mBackgroundIV.setOnClickListener(v -> onBGPlayClicked());

        mCommentVG.setOnClickListener(v -> onCommentClicked());
        mCommentIV.setOnClickListener(v -> onCommentClicked());

        mSaveVG.setOnClickListener(v -> onSaveItemClicked());
        mSaveIV.setOnClickListener(v -> onSaveItemClicked());

        mLikeIV.setOnClickListener(v -> onLikeItemClicked());
        mLikeCountTV.setOnClickListener(v -> onLikeItemClicked());
        mLikeAndDislikeVG.setOnClickListener(v -> onLikeItemClicked());
    }

    /**
     * Joins, with single spaces, the subscriber count, the formatted view count and the publish
     * date, each only when non-empty, then always the description or an empty string. For example,
     * subCount "10K", no views, publishDate "2 years ago" and no description give "10K 2 years ago
     * " with a trailing space. ytItem.channel must be non-null, which update ensures.
     */
    private String createInfoText(YTItem ytItem) {
        List<String> infoList = new ArrayList<>();
        if (!TextUtils.isEmpty(ytItem.channel.getSubCount())) {
            infoList.add(ytItem.channel.getSubCount());
        }
        if (!TextUtils.isEmpty(ytItem.viewCount)) {
            infoList.add(getContext().getString(StringRes.viewCount, ytItem.getViewCount()));
        }
        if (!TextUtils.isEmpty(ytItem.publishDate)) {
            infoList.add(ytItem.publishDate);
        }
        infoList.add(TextUtils.isEmpty(ytItem.description) ? "" : ytItem.description);

        return String.join(" ", infoList);
    }

    private void onChannelItemClicked() {
        if (mYTItem == null || mYTItem.channel == null) {
            return;
        }

        // The channel object travels as the "channel" extra. CLEAR_TOP closes the activities above
        // an existing channel screen in the task rather than stacking more on top.
        Intent intent = new Intent(getContext(), YTChannelDetailActivity.class);
        intent.putExtra("channel", mYTItem.channel);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getContext().startActivity(intent);
    }

    /**
     * Does nothing in fake status; otherwise it opens the info dialog for mYTItem.
     */
    private void onInfoVGClicked() {
        if (Framework.getConfig().isFakeStatus()) {
            return;
        }

        VideoInfoDialog dialog = new VideoInfoDialog(getContext(), mYTItem);
        dialog.show();
    }

    /**
     * In fake status without YTB download support, only a warning toast is shown. Without YTB
     * download support otherwise, the not-supported page opens. Else the item's target URL is
     * passed to the downloader.
     */
    private void onDownloadItemClicked() {
        if (Framework.getConfig().isFakeStatus() && !Framework.getConfig().isYTBDownloadSupport()) {
            ToastUtils.warning(Framework.getContext(), StringRes.featureUnavailable).show();
            return;
        }

        if (!Framework.getConfig().isYTBDownloadSupport()) {
            DownloadUtils.openYtNotSupport(getContext());
            return;
        }

        DownloadUtils.startVideoAppDownload(getContext(), mYTItem.getTargetUrl(), true);
    }

    private void onShareItemClicked() {
        if (Framework.getConfig().isFakeStatus()) {
            ToastUtils.warning(Framework.getContext(), StringRes.featureUnavailable).show();
            return;
        }

        ShareDialog dialog = new ShareDialog(getContext(), mYTItem.getTargetUrl());
        dialog.show();
    }

    private void onPopupClicked() {
        // Opens the home screen first, then asks the shared player to switch to floating mode.
        switchDesktop();
        MediaPlayer.getInstance().switchPlayModeSimple(IPlayerDelegate.PlayMode.FLOAT);
    }

    private void onBGPlayClicked() {
        // Sends the whole task of the topmost tracked activity to the back; passing true allows
        // this from any activity in the task, not just its root. Nothing happens when no activity
        // is tracked.
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        if (activity != null) {
            activity.moveTaskToBack(true);
        }
    }

    private void onCommentClicked() {
        CommentDialog dialog = new CommentDialog(getContext(), mYTItem);
        dialog.show();
    }

    private void onSaveItemClicked() {
        PlaylistPickerDialog dialog = new PlaylistPickerDialog(getContext(), 1);
        // Each playlist chosen in the dialog gets the converted item through
        // addItemToPlaylistReplacing. The success toast is shown once after the loop, even when
        // the list is empty.
        dialog.setListener(list -> {
            for (PlayListInfo playlist : list) {
                MusicDbHelper.addItemToPlaylistReplacing(getContext(), mYTItem.convert2MusicItemInfo(), playlist.id);
            }
            ToastUtils.success(Framework.getContext(), StringRes.savedToPlaylist).show();
        });
        dialog.show();
    }

    private void onLikeItemClicked() {
        // Stores the negation of the icon's current selected state, then flips the icon. Both
        // calls read isSelected before it is toggled, so the saved like state and the icon change
        // together.
        YTLikeHelper.setLiked(getContext(), mYTItem, !likeIV.isSelected());
        likeIV.setSelected(!likeIV.isSelected());
    }

    private void destroyAd() {
        if (Framework.getConfig().isAdEnabled()) {
            AdView adView = getAdView();
            if (adView != null) {
                AdUtil.destroyAdView(adView);
            }
        }
    }

    /**
     * Returns the banner only when ads are enabled and the container's first child is an AdView;
     * otherwise it returns null, which the pause, resume and destroy helpers treat as nothing to
     * do.
     */
    private AdView getAdView() {
        if (!Framework.getConfig().isAdEnabled()) {
            return null;
        }

        if (adContainer != null && adContainer.getChildCount() > 0) {
            View child = adContainer.getChildAt(0);
            if (child != null && child instanceof AdView) {
                return (AdView) child;
            }
        }

        return null;
    }

    private void initAd() {
        if (!Framework.getConfig().isAdEnabled()) {
            return;
        }

        // Banner width is the screen width minus twice the given dimension, one per side; a 1080
        // px screen and a 48 px dimension give 984 px. Height is fixed at 60dp.
        int width = ThreadUtils.getScreenWidth(getContext()) - getResources().getDimensionPixelOffset(LayoutIds.layoutId) * 2;
        int height = DensityUtils.dp2px(getContext(), 60f);
        // adMargin stays as laid out until this callback runs, and then it becomes visible.
        AdUtil.loadBannerAd(getContext(), adContainer, AdConstants.AdUnit.YT_DETAIL_TOP,
                width, height, () -> adMargin.setVisibility(VISIBLE));
    }

    private void pauseAd() {
        if (Framework.getConfig().isAdEnabled()) {
            AdView adView = getAdView();
            if (adView != null) {
                adView.pause();
            }
        }
    }

    private void resumeAd() {
        if (Framework.getConfig().isAdEnabled()) {
            AdView adView = getAdView();
            if (adView != null) {
                adView.resume();
            }
        }
    }

    /**
     * The three lifecycle hooks reach the banner only when ads are enabled and an AdView sits in
     * the container.
     */
    public void onDestroy() {
        destroyAd();
    }

    public void onPause() {
        pauseAd();
    }

    public void onResume() {
        resumeAd();
    }

    public void update(YTItem ytItem) {
        // An item without a channel is ignored entirely, leaving the previous item and views in
        // place, so the channel checks below always see a non-null channel.
        if (ytItem == null || ytItem.channel == null) {
            return;
        }

        mYTItem = ytItem;
        titleTV.setText(ytItem.title);
        // An empty channel title hides the channel label instead of showing blank text.
        if (ytItem.channel != null && !TextUtils.isEmpty(ytItem.channel.title)) {
            channelTV.setText(ytItem.channel.title);
            channelTV.setVisibility(VISIBLE);
        } else {
            channelTV.setVisibility(GONE);
        }
        infoTV.setText(createInfoText(ytItem));
        moreIV.setVisibility(VISIBLE);
        actionVG.setVisibility(VISIBLE);
        // The like icon starts from the stored like state for this item, which onLikeItemClicked
        // then toggles.
        likeIV.setSelected(YTLikeHelper.isLiked(getContext(), mYTItem));
        // A non-empty avatar is loaded through Glide with the placeholder shown while it loads.
        // Otherwise the placeholder is set directly, so an avatar from a previous item doesn't
        // remain.
        if (ytItem.channel != null && !TextUtils.isEmpty(ytItem.channel.avatar)) {
            Glide.with(getContext())
                    .load(new AvatarModel(ytItem.channel.avatar))
                    .placeholder(DrawableRes.avatarPlaceholder)
                    .into(channelAvatarIV);
        } else {
            channelAvatarIV.setImageResource(DrawableRes.avatarPlaceholder);
        }
    }

    private void switchDesktop() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        // ACTION_MAIN with CATEGORY_HOME resolves to the launcher. NEW_TASK lets the start work
        // when the context isn't an Activity.
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(home);
    }
}
