/*
 * Full-screen lyric window content with a track detail view and a close icon. It builds on a base
 * view that reports back and home presses. The current song is shown at construction and then kept
 * up to date through the monitor listener while attached. Back runs close(), which may launch the
 * home screen once and then sets window mode 0. Home only sets mode 0. The close icon dismisses
 * the window when nothing is playing and otherwise runs close().
 */
package com.galvalia.music.base.lyrics.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import prefs.PreferenceStore;

import com.galvalia.music.base.lyrics.Metadata;
import com.galvalia.music.base.util.MusicUtils;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ThreadUtils;

import app.lyrics.desktop.DesktopLyricManager;
import app.lyrics.desktop.MediaMetadataMonitor;
import app.resources.LayoutIds;
import resources.ViewIds;

import app.lyrics.window.FullscreenLyricWindow;

public class FullLyricWindowView extends MonitorKeyEventWinView implements MediaMetadataMonitor.MetadataListener {

    private ImageView mCloseIV;

    private IdentifyTrackDetailView mTrackDetailView;

    public FullLyricWindowView(Context context) {
        this(context, null);
    }

    public FullLyricWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context)
                .inflate(LayoutIds.fullLyricWindowLayout, this);

        bindView(this);
        // The playing song is shown at once; later ones come through the listener while attached.
        onMetadataChanged(MediaMetadataMonitor.getInstance().getCurrentMetadata(), true, false);
    }

    private void bindView(View view) {
        mCloseIV = view.findViewById(ViewIds.closeIcon);
        mTrackDetailView = view.findViewById(ViewIds.trackDetail);

        mCloseIV.setOnClickListener(v -> onClose());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MediaMetadataMonitor.getInstance().addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MediaMetadataMonitor.getInstance().removeListener(this);
    }

    @Override
    public void onMetadataChanged(Metadata metadata, boolean isMetadataChanged, boolean isStatusChanged) {
        // The metadata is passed through unchecked, including null, always with false as the
        // second argument; the change flags are ignored.
        mTrackDetailView.attachMetadata(metadata, false);
    }

    @Override
    protected void onBackPressed() {
        close();
    }

    @Override
    protected void onHomePressed() {
        // Unlike back, home skips the first-close launch of the home screen and only switches the
        // mode.
        DesktopLyricManager.getInstance().setWindowMode(0);
    }

    private void close() {
        // The home screen is launched on the first close only; key_first_show_lyric is then cleared.
        // Mode 0 is set in every case.
        if (PreferenceStore.getBoolean("key_first_show_lyric", true)) {
            PreferenceStore.putBoolean("key_first_show_lyric", false);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ThreadUtils.startActivitySafely(Framework.getContext(), intent);
        }
        DesktopLyricManager.getInstance().setWindowMode(0);
    }

    private void onClose() {
        // When nothing plays, the window is only dismissed, with no mode change and no first-close
        // handling. While playing, it goes through close() instead.
        if (!MusicUtils.isMusicPlaying(getContext())) {
            FullscreenLyricWindow.getInstance().dismiss();
        } else {
            close();
        }
    }
}
