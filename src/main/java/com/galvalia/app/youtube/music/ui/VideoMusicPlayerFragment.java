/*
 * Runs a video-music player screen that always shows the colored cover background and has a single
 * panel tab. Colors reported by the header go to the background, the controls and the lazily
 * inflated panel. The control action opens the panel at tab 0. refreshInfo updates the controls
 * from the MediaPlayer singleton's current item on resume and after each parse.
 */
package com.galvalia.app.youtube.music.ui;

import player.MusicPlayerFragmentParent;

import ytmusic.R;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import com.galvalia.app.youtube.music.ui.view.VideoMusicPanelView;
import com.galvalia.app.youtube.music.ui.view.VideoMusicPlayControlView;
import com.galvalia.app.youtube.music.ui.view.VideoMusicPlayHeaderView;
import com.galvalia.music.base.util.MusicUtils;
import com.galvalia.music.base.util.PaletteUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;

public class VideoMusicPlayerFragment extends MusicPlayerFragmentParent {

    private VideoMusicPlayControlView controlView;
    private VideoMusicPlayHeaderView headerView;
    private ViewStub panelStub;
    private VideoMusicPanelView panelView;
    private ImageView coverView;
    private View backgroundView;
    private ViewGroup containerView;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_music_player_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // Each header color report starts the recoloring chain in onHeaderColorChanged.
        headerView.setOnMainColorChangedListener((mainColor, bitmap) -> onHeaderColorChanged(mainColor, bitmap));
        // The control listener takes no arguments, so showPanel() is passed as a method reference.
        controlView.setControlActionListener(this::showPanel);
    }

    private void showPanel() {
        ensurePanel();
        if (panelView != null) {
            panelView.show(0);
        }
    }

    @Override
    public boolean onBackPressed() {
        // An expanded panel takes the back press first; otherwise the parent handles it.
        if (panelView != null && panelView.isExpanded()) {
            panelView.dismiss();
            return true;
        }
        return super.onBackPressed();
    }

    private void onHeaderColorChanged(int mainColor, Bitmap cover) {
        applyBackgroundColor(mainColor, cover);
        controlView.onMainColorChanged(mainColor, cover);
        // applyPanelColor inflates the panel if needed, so the first color report also creates it.
        applyPanelColor(mainColor, cover);
    }

    private void applyPanelColor(int mainColor, Bitmap cover) {
        ensurePanel();
        if (panelView != null) {
            panelView.onMainColorChanged(mainColor, cover);
        }
    }

    // Inflates the panel stub on first use.
    private void ensurePanel() {
        if (panelView == null) {
            // Making the ViewStub visible inflates it. getView() must be non-null at this point.
            panelStub.setVisibility(View.VISIBLE);
            panelView = getView().findViewById(R.id.youtube_music_panel_view);
            // A freshly inflated panel starts with color 0 and no cover until the header reports a
            // color.
            panelView.onMainColorChanged(0, null);
        }
    }

    private void bindViews(View view) {
        headerView = view.findViewById(R.id.music_play_header_view);
        controlView = view.findViewById(R.id.youtube_music_play_control_view);
        coverView = view.findViewById(R.id.screen_cover_view);
        backgroundView = view.findViewById(R.id.screen_bg_view);
        containerView = view.findViewById(R.id.screen_container_view);
        panelStub = view.findViewById(R.id.youtube_music_panel_stub);
    }

    private void refreshInfo() {
        MusicItemInfo musicItem = MediaPlayer.getInstance().getCurrentItem();
        if (musicItem == null) {
            return;
        }
        controlView.updateUIStatus(musicItem);
        // Unlike MusicPlayerFragment, the container is always made visible here, since this screen
        // has no video mode.
        setContainerVisible(true);
    }

    @Override
    public void onParseSuccess(MusicItemInfo musicItem) {
        super.onParseSuccess(musicItem);
        // When the views are not bound yet, only the parent handles the parse result.
        if (headerView == null) {
            return;
        }
        refreshInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (headerView != null) {
            headerView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (headerView != null) {
            headerView.onResume();
        }
        refreshInfo();
    }

    private void setContainerVisible(boolean visible) {
        containerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Unlike MusicPlayerFragment there is no mode check: every color report recolors the
     * background and the navigation bar and re-blurs the cover.
     */
    public void applyBackgroundColor(int mainColor, Bitmap bitmap) {
        setContainerVisible(true);
        MusicUtils.blurBitmap(getContext(), bitmap, 25, (bm) -> setCoverImage(bm));
        backgroundView.setBackground(new ColorDrawable(mainColor));
        setNavigationBarColor(PaletteUtils.getThemeAdjustedColor(mainColor));
    }

    private void setCoverImage(Bitmap bm) {
        coverView.setImageBitmap(bm);
    }

    private void setNavigationBarColor(int color) {
        // Returns without doing anything while the fragment is detached from its activity.
        if (getActivity() == null) {
            return;
        }
        getActivity().getWindow().setNavigationBarColor(color);
    }
}
