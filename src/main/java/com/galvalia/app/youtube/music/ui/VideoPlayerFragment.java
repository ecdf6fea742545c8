/*
 * Runs the plain video player screen with its subtitle handling. The control action opens the
 * lazily inflated panel at tab 0. While the view exists, the fragment listens on EventBus for
 * subtitle requests. Local and online subtitle requests both act on the inherited musicItem for
 * the first subtitle slot. A fullscreen toggle moves the subtitle view between the bottom edge and
 * the space above the controls, then announces the change.
 */
package com.galvalia.app.youtube.music.ui;

import app.player.SubtitleHelper;

import player.MusicPlayerFragmentParent;

import ytmusic.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.galvalia.app.youtube.music.ui.view.VideoPanelView;
import com.galvalia.music.base.ui.view.VideoPlayControlView;
import com.galvalia.music.base.ui.view.VideoPlayHeaderView;
import com.torlabex.download.engine.event.JumpLocalSubtitleEvent;
import com.torlabex.download.engine.event.JumpOnlineSubtitleEvent;
import com.torlabex.download.engine.event.SubtitleStyleChangedEvent;
import com.torlabex.download.engine.event.ToggleFullscreenEvent;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.ui.view.SubtitleView;
import com.dalmelia.lib.uitls.DensityUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoPlayerFragment extends MusicPlayerFragmentParent {

    private VideoPlayControlView controlView;
    private VideoPlayHeaderView headerView;
    private ViewStub panelStub;
    private VideoPanelView panelView;
    private SubtitleView subtitleView;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_player_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        controlView.setControlActionListener(this::showPanel);
        // Paired with the unregister in onDestroyView, so subtitle and fullscreen events reach
        // only a live view.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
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

    private void showPanel() {
        ensurePanel();
        if (panelView != null) {
            panelView.show(0);
        }
    }

    // Inflates the panel stub on first use.
    private void ensurePanel() {
        if (panelView == null) {
            // Making the ViewStub visible inflates it. getView() must be non-null at this point.
            panelStub.setVisibility(View.VISIBLE);
            panelView = getView().findViewById(R.id.youtube_music_panel_view);
            // The new panel starts with color 0 and no cover, since this screen has no cover
            // coloring.
            panelView.onMainColorChanged(0, null);
        }
    }

    private void bindViews(View view) {
        headerView = view.findViewById(R.id.my_header_view);
        controlView = view.findViewById(R.id.youtube_music_play_control_view);
        panelStub = view.findViewById(R.id.youtube_music_panel_stub);
        subtitleView = view.findViewById(R.id.subtitle_view);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (headerView != null) {
            headerView.onResume();
        }
        // Refreshes the controls from MediaPlayer's current item every time the fragment resumes.
        controlView.updateUIStatus(MediaPlayer.getInstance().getCurrentItem());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJumpLocalSubtitleEvent(JumpLocalSubtitleEvent event) {
        // Opens the local file picker for the first subtitle slot (SUB1) of the inherited
        // musicItem.
        SubtitleHelper.pickSubtitleFile(getContext(), musicItem, MediaPlayer.SubtitleIndex.SUB1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJumpOnlineSubtitleEvent(JumpOnlineSubtitleEvent event) {
        // Opens the online subtitle download page for the same item and slot.
        SubtitleHelper.openSubtitleDownloadPage(getContext(), musicItem, MediaPlayer.SubtitleIndex.SUB1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onToggleFullscreenEvent(ToggleFullscreenEvent event) {
        // The cast requires the subtitle view to sit directly inside a RelativeLayout.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) subtitleView.getLayoutParams();
        if (event.isLandscape()) {
            // In landscape the subtitles are pinned to the parent's bottom with no margin; in
            // portrait they sit 12 dp above the control view. Each branch removes the other
            // branch's rule so both positions never apply at once.
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.removeRule(RelativeLayout.ABOVE);
            lp.bottomMargin = 0;
        } else {
            lp.addRule(RelativeLayout.ABOVE, R.id.youtube_music_play_control_view);
            lp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.bottomMargin = DensityUtils.dp2px(getContext(), 12.0F);
        }
        // The mutated params are set again so the change takes effect in the next layout.
        subtitleView.setLayoutParams(lp);
        // Posted in both orientations so subtitle subscribers can react to the new position.
        EventBus.getDefault().post(new SubtitleStyleChangedEvent());
    }
}
