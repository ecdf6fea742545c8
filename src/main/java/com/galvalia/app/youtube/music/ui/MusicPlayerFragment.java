/*
 * Runs the music player screen, switching between music mode and video mode and recoloring the
 * screen from the cover art. The header view reports each main color and cover. onMainColorChanged
 * stores the color and passes it to the background, the control view and the lazily inflated
 * panel. Control buttons open the panel on tabs 0, 1 or 2, and ClickLyrics events dismiss it
 * again. The fragment is registered on EventBus from onViewCreated until onDestroyView. refreshUI
 * reads the current item from the MediaPlayer singleton on resume and after each parse.
 */
package com.galvalia.app.youtube.music.ui;

import player.MusicPlayerFragmentParent;

import ytmusic.R;

import app.dialog2.NotificationPermissionDialog;
import app.dialog2.SongActionDialog;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.galvalia.app.youtube.music.event.ClickLyrics;
import com.galvalia.app.youtube.music.ui.view.YTMusicPanelView;
import com.galvalia.app.youtube.music.ui.view.YTMusicPlayControlView;
import com.galvalia.music.base.ui.view.MusicPlayHeaderView;
import com.galvalia.music.base.ui.view.PlayMenuView;
import com.galvalia.music.base.ui.view.VideoPlayHeaderView;
import com.galvalia.music.base.util.MusicNavigator;
import com.galvalia.music.base.util.MusicUtils;
import com.galvalia.music.base.util.PaletteUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityTracker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import toast.ToastUtils;

public class MusicPlayerFragment extends MusicPlayerFragmentParent {

    private YTMusicPlayControlView controlView;
    private MusicPlayHeaderView musicHeaderView;
    private VideoPlayHeaderView videoHeaderView;
    private ViewStub panelStub;
    private YTMusicPanelView panelView;
    private ImageView coverView;
    private View backgroundView;
    private ViewGroup containerView;
    private View closeView;
    private View moreView;
    private PlayMenuView menuView;
    private View musicModeView;
    private View videoModeView;
    private View feedbackView;

    /**
     * The last main color reported by the header, initially player_main_color. getCurrentColor
     * returns it in music mode and black otherwise, and the more menu and the mode switch read it
     * through that method.
     */
    private int mainColor;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_music_player_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        mainColor = getResources().getColor(R.color.player_main_color);
        // The lambda parameter shadows the field; onMainColorChanged assigns the field itself.
        musicHeaderView.setOnMainColorChangedListener((mainColor, coverBitmap) -> onMainColorChanged(mainColor, coverBitmap));
        controlView.setControlActionListener(new YTMusicPlayControlView.ControlActionListener() {
            @Override
            public void onUpNext() {
                // Tab indices passed to the panel: 0 for up next, 1 for lyrics, 2 for related.
                showPanel(0);
            }

            @Override
            public void onLyrics() {
                showPanel(1);
            }

            @Override
            public void onRelated() {
                showPanel(2);
            }
        });
        // Paired with the unregister in onDestroyView, so ClickLyrics events are delivered only
        // while this view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onBackPressed() {
        // The back press closes the expanded panel first, then an open menu, and only then falls
        // through to the parent; returning true consumes the press.
        if (panelView != null && panelView.isExpanded()) {
            panelView.dismiss();
            return true;
        }
        if (menuView != null && menuView.isShown()) {
            menuView.dismiss();
            return true;
        }
        return super.onBackPressed();
    }

    private void showPanel(int tabId) {
        ensurePanel();
        if (panelView != null) {
            panelView.show(tabId);
        }
    }

    // Inflates the panel stub on first use.
    private void ensurePanel() {
        if (panelView == null) {
            // Making a ViewStub visible inflates its layout in place of the stub. After that
            // panelView is non-null, so this block runs at most once per panelView value.
            panelStub.setVisibility(View.VISIBLE);
            // getView() must be non-null, so this may only run while the fragment's view exists.
            panelView = getView().findViewById(R.id.yt_music_panel_view);
        }
    }

    private void bindViews(View view) {
        musicHeaderView = view.findViewById(R.id.music_play_header_view);
        videoHeaderView = view.findViewById(R.id.my_header_view);
        controlView = view.findViewById(R.id.youtube_music_play_control_view);
        panelStub = view.findViewById(R.id.youtube_music_panel_stub);
        coverView = view.findViewById(R.id.screen_cover_view);
        backgroundView = view.findViewById(R.id.screen_bg_view);
        containerView = view.findViewById(R.id.screen_container_view);
        menuView = view.findViewById(R.id.play_menu_view);
        closeView = view.findViewById(R.id.top_close_view);
        // Each click listener is a method reference that delegates to one private action method
        // below.
        closeView.setOnClickListener(this::onCloseClick);
        moreView = view.findViewById(R.id.more_view);
        moreView.setOnClickListener(this::onMoreClick);
        feedbackView = view.findViewById(R.id.feedback_view);
        feedbackView.setOnClickListener(this::onFeedbackClick);
        musicModeView = view.findViewById(R.id.top_left_view);
        musicModeView.setOnClickListener(this::onMusicModeClick);
        videoModeView = view.findViewById(R.id.top_right_view);
        videoModeView.setOnClickListener(this::onVideoModeClick);
    }

    private void onCloseClick(View v) {
        closeActivity();
    }

    private void onMoreClick(View v) {
        showMoreMenu();
    }

    private void onMusicModeClick(View v) {
        playMusicMode();
    }

    /**
     * The music header and the video header are mutually exclusive: exactly one is visible.
     */
    private void updateHeaderVisibility(boolean isMusicMode) {
        musicHeaderView.setVisibility(isMusicMode ? View.VISIBLE : View.GONE);
        videoHeaderView.setVisibility(isMusicMode ? View.GONE : View.VISIBLE);
    }

    private void onVideoModeClick(View v) {
        playVideoMode();
    }

    private void onFeedbackClick(View v) {
        showFeedbackDialog();
    }

    private void refreshUI() {
        final MusicItemInfo musicItem = MediaPlayer.getInstance().getCurrentItem();
        // Without a current item the previous UI state is left as it is.
        if (musicItem == null) {
            return;
        }
        controlView.updateUIStatus(musicItem);
        // The feedback button shows only while battery optimization is not ignored; tapping it
        // opens NotificationPermissionDialog.
        feedbackView.setVisibility(MusicUtils.isBatteryOptimizationIgnored(getContext()) ? View.GONE : View.VISIBLE);
        musicModeView.setSelected(!MediaPlayer.getInstance().isVideoMode());
        videoModeView.setSelected(MediaPlayer.getInstance().isVideoMode());
        // The cover container is shown in music mode and hidden in video mode.
        setContainerVisible(!MediaPlayer.getInstance().isVideoMode());
    }

    @Override
    public void onParseSuccess(MusicItemInfo musicItem) {
        super.onParseSuccess(musicItem);
        // If the views are not bound yet, the UI work is skipped and only the parent's handling
        // runs.
        if (musicHeaderView == null) {
            return;
        }
        refreshUI();
        updateHeaderVisibility(isMusicMode());
    }

    @Override
    public void onPause() {
        super.onPause();
        if (musicHeaderView != null) {
            musicHeaderView.onPause();
        }
        if (videoHeaderView != null) {
            videoHeaderView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (musicHeaderView != null) {
            musicHeaderView.onResume();
        }
        if (videoHeaderView != null) {
            videoHeaderView.onResume();
        }
        refreshUI();
    }

    private void setContainerVisible(boolean visible) {
        containerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void applyBackgroundColor(int mainColor, Bitmap bitmap) {
        // In video mode the colors are ignored entirely, so the background, the cover and the
        // navigation bar keep their current state.
        if (!isMusicMode()) {
            return;
        }
        setContainerVisible(true);
        MusicUtils.blurBitmap(getContext(), bitmap, 25, (bm) -> setCoverImage(bm));
        backgroundView.setBackground(new ColorDrawable(mainColor));
        // The navigation bar gets the theme-adjusted variant of the color, not the raw main color.
        setNavigationBarColor(PaletteUtils.getThemeAdjustedColor(mainColor));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveClickLyricsMsg(ClickLyrics event) {
        panelView.dismiss();
    }

    private void onMainColorChanged(int mainColor, Bitmap coverBitmap) {
        this.mainColor = mainColor;
        applyBackgroundColor(mainColor, coverBitmap);
        // Outside music mode, the controls and the panel receive 0 instead of the cover color,
        // while the field still records the real color.
        controlView.onMainColorChanged(isMusicMode() ? mainColor : 0, coverBitmap);
        applyPanelColor(isMusicMode() ? mainColor : 0, coverBitmap);
    }

    private void onColorAnimated(ValueAnimator animator) {
        // The value is an ARGB int because animateBackgroundColor installs an ArgbEvaluator.
        int animatedValue = (int) animator.getAnimatedValue();
        backgroundView.setBackground(new ColorDrawable(animatedValue));
    }

    private void applyPanelColor(int mainColor, Bitmap cover) {
        // Calling ensurePanel here inflates the panel on the first color change even if the user
        // never opened it, so it is already colored when first shown.
        ensurePanel();
        if (panelView != null) {
            panelView.onMainColorChanged(mainColor, cover);
        }
    }

    private void setCoverImage(Bitmap bm) {
        coverView.setImageBitmap(bm);
    }

    private void showFeedbackDialog() {
        new NotificationPermissionDialog(getContext()).show();
    }

    private void closeActivity() {
        // Finishes whichever activity ActivityTracker reports on top, with no enter animation (0)
        // and player_exit as the exit animation.
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        if (activity == null) {
            return;
        }
        activity.finish();
        activity.overridePendingTransition(0, R.anim.player_exit);
    }

    private void setNavigationBarColor(int color) {
        if (getActivity() == null) {
            return;
        }
        getActivity().getWindow().setNavigationBarColor(color);
    }

    private int getCurrentColor() {
        // The color used for the menu and the mode transitions: black in video mode, the stored
        // main color in music mode.
        return !isMusicMode() ? getResources().getColor(android.R.color.black) : mainColor;
    }

    private void showMoreMenu() {
        MusicItemInfo currentItem = MediaPlayer.getInstance().getCurrentItem();
        if (currentItem == null) {
            ToastUtils.makeText(Framework.getContext(), musicbase.R.string.no_current_item).show();
            return;
        }
        // Items where isThirdContent() is true get SongActionDialog; all others get the inline
        // PlayMenuView, tinted with the current color and the blurred cover.
        if (currentItem.isThirdContent()) {
            new SongActionDialog(getContext(), currentItem).show();
        } else {
            Bitmap coverBitmap = null;
            if (coverView.getDrawable() != null) {
                // The cast relies on coverView holding a BitmapDrawable; setCoverImage fills it
                // through setImageBitmap, which wraps the bitmap in one.
                coverBitmap = ((BitmapDrawable) coverView.getDrawable()).getBitmap();
            }
            menuView.show(MediaPlayer.getInstance().getCurrentItem(), getCurrentColor(), coverBitmap);
        }
    }

    private void playMusicMode() {
        MediaPlayer.getInstance().playWithMode(MediaPlayer.PlayTypeMode.MUSIC, MediaPlayer.getInstance().getCurrentItem());
        // The background animates from video_background to getCurrentColor(), and the controls get
        // that color with no cover.
        animateBackgroundColor(getResources().getColor(musicbase.R.color.video_background), getCurrentColor());
        controlView.onMainColorChanged(getCurrentColor(), null);
    }

    private void animateBackgroundColor(int from, int to) {
        // When the target equals video_background, the container is hidden and the navigation bar
        // uses player_background. Any other target, such as a cover color X, shows the container
        // and uses the theme-adjusted X.
        if (to == getResources().getColor(musicbase.R.color.video_background)) {
            setNavigationBarColor(getResources().getColor(R.color.player_background));
            setContainerVisible(false);
        } else {
            setNavigationBarColor(PaletteUtils.getThemeAdjustedColor(to));
            setContainerVisible(true);
        }

        // ofInt combined with ArgbEvaluator blends each color channel instead of the raw integer.
        // The animation runs once over 500 ms and slows toward the end.
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(500);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setRepeatCount(0);
        animator.setEvaluator(new ArgbEvaluator());
        animator.addUpdateListener((animation) -> onColorAnimated(animation));
        animator.start();
    }

    private void playVideoMode() {
        // musicItem is inherited from the parent. When it is not a music video, a keyword search
        // for the item opens instead and the mode does not change.
        if (!musicItem.isMusicVideo) {
            MusicNavigator.startSearchByKeyword(getContext(), musicItem);
            return;
        }
        MediaPlayer.getInstance().playWithMode(MediaPlayer.PlayTypeMode.VIDEO, musicItem);
        animateBackgroundColor(getCurrentColor(), getResources().getColor(android.R.color.black));
        // In video mode the controls are reset to color 0 with no cover.
        controlView.onMainColorChanged(0, null);
    }
}
