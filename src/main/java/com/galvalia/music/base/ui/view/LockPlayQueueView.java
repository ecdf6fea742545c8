/*
 * Bottom-sheet panel with the current song's title, artist and cover, play/pause and next
 * controls, and a mini player fragment hosted in click_area. show expands the sheet and refreshes
 * the display, and dismiss collapses it and then hides it. A sheet callback also hides the view
 * whenever it reaches the collapsed state. Player callbacks inherited from AbsPlayView keep the
 * text, cover and play button in step with MediaPlayer and PlayQueueManager, and
 * onMainColorChanged recolors the backgrounds.
 */
package com.galvalia.music.base.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.galvalia.music.base.lyrics.view.AbsPlayView;
import com.galvalia.music.base.util.PaletteUtils;
import com.galvalia.music.base.util.PlayerFragmentHolder;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.player.queue.PlayQueueManager;
import com.torlabex.download.engine.util.ThumbnailLoader;
import com.dalmelia.lib.uitls.ThreadUtils;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import resources.ViewIds;

public class LockPlayQueueView extends AbsPlayView {

    private ViewGroup rootView;
    private ViewGroup containerVG;

    private TextView singerTV;
    private TextView trackNameTV;
    private ImageView snapshotIV;
    private ImageView playIV;
    private ImageView playNextIV;

    private View mPlayIV;
    private View mPlayNextIV;
    private View mItemVG;

    public LockPlayQueueView(Context context) {
        this(context, null);
    }

    public LockPlayQueueView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(LayoutIds.lock_play_queue_view, this);

        bindView(this);

        // BottomSheetBehavior.from needs this view's layout params to carry a bottom-sheet
        // behavior, and those params are not yet set inside the constructor, so the callback is
        // attached 100 ms later. If from still throws, no callback is added.
        ThreadUtils.postDelayed(
                () -> {
                    try {
                        BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from(this);
                        sheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                            @Override
                            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                            }

                            @Override
                            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                                // This covers collapses from a user drag as well as from dismiss,
                                // so the sheet is hidden however it closes.
                                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                                    setVisibility(GONE);
                                }
                            }
                        });
                    } catch (Exception e) {
                    }
                }
                , 100);

        initFragment();

        updateStatus();
    }

    private void updateStatus() {
        updateStatus(MediaPlayer.getInstance().getCurrentItem());
    }

    private void updateStatus(MusicItemInfo itemInfo) {
        // trackNameTV is null until bindView has run, and with no current item there is nothing to
        // show.
        if (itemInfo == null || trackNameTV == null) return;
        trackNameTV.setText(itemInfo.getTrack());
        singerTV.setText(itemInfo.getArtist());

        // The next button is disabled when the queue has no next item.
        playNextIV.setEnabled(PlayQueueManager.getInstance().getNextItem() != null);
        playIV.setSelected(MediaPlayer.getInstance().isPlaying());

        // When no cover model can be resolved for the item, the placeholder drawable is loaded
        // instead, so the previous song's cover is replaced.
        Object resourceObj = ThumbnailLoader.resolveCoverModel(itemInfo, 2);
        if (resourceObj == null) {
            resourceObj = DrawableIds.cover_placeholder;
        }
        Glide.with(getContext())
                .load(resourceObj)
                .placeholder(DrawableIds.cover_placeholder)
                .into(snapshotIV);
    }

    private void bindView(View rootView) {
        snapshotIV = rootView.findViewById(ViewIds.snapshot_iv);
        trackNameTV = rootView.findViewById(ViewIds.track_name_tv);
        singerTV = rootView.findViewById(ViewIds.singer_tv);
        playIV = rootView.findViewById(ViewIds.play_iv);
        playNextIV = rootView.findViewById(ViewIds.play_next_iv);

        this.rootView = rootView.findViewById(ViewIds.root_vg);
        this.containerVG = rootView.findViewById(ViewIds.container_vg);

        // These are the same views as playIV and playNextIV, looked up again to attach the click
        // listeners.
        mPlayIV = rootView.findViewById(ViewIds.play_iv);
        mPlayNextIV = rootView.findViewById(ViewIds.play_next_iv);
        mItemVG = rootView.findViewById(ViewIds.item_vg);

        mPlayIV.setOnClickListener(v -> onPlayItemClicked());
        mPlayNextIV.setOnClickListener(v -> onNextItemClicked());
        mItemVG.setOnClickListener(v -> onTopItemClicked());
    }

    private void initFragment() {
        Fragment miniPlayFragment = PlayerFragmentHolder.getMiniPlayFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromLock", true);
        // The fragment receives isFromLock=true; its arguments are set before the transaction adds
        // it.
        miniPlayFragment.setArguments(bundle);

        // Requires the context to be a FragmentActivity; commitAllowingStateLoss lets the add go
        // through even if the activity has already saved its state.
        FragmentTransaction ft = ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction();
        ft.add(ViewIds.click_area, miniPlayFragment);
        ft.commitAllowingStateLoss();
    }

    private void onNextItemClicked() {
        MediaPlayer.getInstance().skipToNext();
    }

    private void onPlayItemClicked() {
        if (MediaPlayer.getInstance().getCurrentItem() == null) return;
        MediaPlayer.getInstance().togglePlayPause();
        // Flips the button right away; onPlay and onPause later set it from the player's actual
        // state.
        playIV.setSelected(!playIV.isSelected());
    }

    private void onTopItemClicked() {
        dismiss();
    }

    public void dismiss() {
        BottomSheetBehavior.from(this).setState(BottomSheetBehavior.STATE_COLLAPSED);
        // Hiding waits 150 ms so the collapse can be seen before the view goes GONE.
        ThreadUtils.postDelayed(() -> setVisibility(GONE), 150L);
    }


    public void onMainColorChanged(int color, Bitmap bitmap) {
        // A color of 0 (fully transparent) falls back to opaque black. containerVG's background
        // must be a GradientDrawable, which is tinted with the theme-adjusted version of the same
        // color.
        rootView.setBackground(new ColorDrawable(color == 0 ? getResources().getColor(android.R.color.black) : color));
        ((GradientDrawable)containerVG.getBackground()).setColor(PaletteUtils.getThemeAdjustedColor(color));
    }

    @Override
    public void onMusicInfoChanged(MusicItemInfo itemInfo) {
        updateStatus(itemInfo);
    }

    @Override
    public void onParseSuccess(MusicItemInfo itemInfo) {
        super.onParseSuccess(itemInfo);
        updateStatus(itemInfo);
    }

    @Override
    public void onPlay(MusicItemInfo itemInfo) {
        playIV.setSelected(true);
    }

    @Override
    public void onPause(MusicItemInfo itemInfo) {
        playIV.setSelected(false);
    }

    @Override
    public void onPlayCompleted(MusicItemInfo itemInfo, boolean isError) {
        playIV.setSelected(false);
    }

    @Override
    public void onStop(MusicItemInfo itemInfo) {
        playIV.setSelected(false);
    }

    public void show() {
        setVisibility(VISIBLE);
        // The view is made visible before expanding, since dismiss and the collapse callback leave
        // it GONE; updateStatus then reloads the current item.
        BottomSheetBehavior.from(this).setState(BottomSheetBehavior.STATE_EXPANDED);
        updateStatus();
    }
}
