/*
 * A cover view whose image spins while playback is active. While attached to a window it is
 * registered with the shared MediaPlayer as both a parse listener and a playback listener, and it
 * unregisters on detach. Parse start, play and show start the rotation. Pause, stop, list
 * completion, close and dismiss clear it. The remaining callbacks are left empty.
 */
package com.galvalia.music.base.ui.view.cover;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.model.BaseSourceInfo;
import com.torlabex.download.engine.player.MediaPlayer;

import player.ParseListener;
import player.PlaybackStateListener;

import resources.AnimationIds;
import app.resources.LayoutIds;
import resources.ViewIds;

public class RotatePlayCoverView extends AbsPlayCoverView implements PlaybackStateListener, ParseListener {
    private ImageView coverIV;

    public RotatePlayCoverView(Context context) {
        this(context, null);
    }

    public RotatePlayCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot true adds the layout's views as children of this view, so
        // bindView must run after this call to find the image view.
        LayoutInflater.from(context).inflate(LayoutIds.rotateCover, this, true);
        bindView(this);
    }

    private void bindView(View root) {
        coverIV = root.findViewById(ViewIds.coverImage);
    }

    private void startAnimation() {
        // A new animation is loaded on every call, and startAnimation on the image view replaces
        // any animation already running, so repeated play or parse events restart the spin instead
        // of stacking it.
        Animation rotate = AnimationUtils.loadAnimation(getContext(), AnimationIds.rotate);
        coverIV.startAnimation(rotate);
    }

    private void stopAnimation() {
        coverIV.clearAnimation();
    }

    @Override
    public ImageView getTargetImageView() {
        return coverIV;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This registration is paired with the removals in onDetachedFromWindow. Without them the
        // singleton player would keep a reference to this view after it leaves the window.
        MediaPlayer.getInstance().addParseListener(this);
        MediaPlayer.getInstance().addPlayerListener(this);
    }

    @Override
    public void onClose() {
        stopAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MediaPlayer.getInstance().removePlayerListener(this);
        MediaPlayer.getInstance().removeParseListener(this);
    }

    @Override
    public void onDismiss() {
        stopAnimation();
    }

    @Override
    public void onShow() {
        startAnimation();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    @Override
    public void onErrorEvent(int errorCode) {

    }

    @Override
    public void onLoadingStatusChanged(boolean loading) {

    }

    @Override
    public void onParseFail(MusicItemInfo musicInfo, int errorCode) {

    }

    @Override
    public void onParseStart(MusicItemInfo musicInfo) {
        startAnimation();
    }

    @Override
    public void onParseSuccess(MusicItemInfo musicInfo) {

    }

    @Override
    public void onPause(MusicItemInfo musicItemInfo) {
        stopAnimation();
    }

    @Override
    public void onPlay(MusicItemInfo musicItemInfo) {
        startAnimation();
    }

    @Override
    public void onPlayCompleted(MusicItemInfo musicItemInfo, boolean completionOfList) {
        stopAnimation();
    }

    @Override
    public void onStop(MusicItemInfo musicItemInfo) {
        stopAnimation();
    }

    @Override
    public void onPlayProgress(BaseSourceInfo originSourceInfo, int curPlayDuration, int totalDuration, int bufferedDuration) {

    }
}
