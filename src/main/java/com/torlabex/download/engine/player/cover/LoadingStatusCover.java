/*
 * Shows or hides a loading overlay over the player, driven by buffering and by media parsing. On
 * attach it first takes its visibility from the state provider's buffering flag, then registers
 * with the MediaPlayer singleton as both playback and parse listener; detach removes both, so the
 * callbacks are tied to the attached period. Parse start and success show the overlay, while parse
 * failure and the two-argument error event hide it. Loading status changes set it directly. The
 * cover's visibility is its only state, and every other callback leaves it alone.
 */
package com.torlabex.download.engine.player.cover;

import app.res.ids.LayoutIds2;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.model.BaseSourceInfo;
import com.torlabex.download.engine.player.MediaPlayer;

import player.PlaybackStateListener;
import player.ParseListener;

import coverbase.BaseCover;
import coverbase.PlayerStateProvider;

public class LoadingStatusCover extends BaseCover implements PlaybackStateListener, ParseListener {

    public LoadingStatusCover(Context context) {
        super(context);
    }

    @Override
    public void onErrorEvent(int event) {
    }

    @Override
    public void onErrorEvent(int event, Bundle bundle) {
        setLoadingVisible(false);
    }

    @Override
    public void onReceiverEvent(int eventCode, Bundle bundle) {
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
    }

    @Override
    public int getCoverLevel() {
        // Returns the high cover level with 1 as the value inside that level.
        return levelHigh(1);
    }

    @Override
    protected void onCoverAttachedToWindow() {
        super.onCoverAttachedToWindow();

        PlayerStateProvider stateProvider = getStateProvider();
        // A missing provider, or a state that isActiveState rejects, leaves the visibility as it
        // was instead of forcing it from isBuffering().
        if (stateProvider != null && isActiveState(stateProvider)) {
            setLoadingVisible(stateProvider.isBuffering());
        }
        // Listeners are added after the initial sync, so later loading and parse callbacks
        // override the value taken from isBuffering().
        MediaPlayer.getInstance().addPlayerListener(this);
        MediaPlayer.getInstance().addParseListener(this);
    }

    @Override
    protected void onCoverDetachedFromWindow() {
        super.onCoverDetachedFromWindow();
        // Undoes both registrations made in onCoverAttachedToWindow, in the same pairing.
        MediaPlayer.getInstance().removePlayerListener(this);
        MediaPlayer.getInstance().removeParseListener(this);
    }

    @Override
    public View onCreateCoverView(Context context) {
        return View.inflate(context, LayoutIds2.loadingStatusCover, null);
    }

    @Override
    public void onPlayProgress(BaseSourceInfo sourceInfo, int percent, int curr, int duration) {

    }

    @Override
    public void onPlay(MusicItemInfo itemInfo) {

    }

    // The states -2, -1, 0, 1 and 5 never show the loading view.
    private boolean isActiveState(PlayerStateProvider stateProvider) {
        // For example, state 3 passes both checks and returns true, so the overlay follows
        // isBuffering(); state 5 returns false and the overlay is left untouched.
        int state = stateProvider.getState();
        if (state == -2 || state == -1 || state == 0) {
            return false;
        }
        if (state == 1 || state == 5) {
            return false;
        }
        return true;
    }

    private void setLoadingVisible(boolean visible) {
        // GONE rather than INVISIBLE means the hidden overlay takes no layout space.
        setCoverVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onParseStart(MusicItemInfo itemInfo) {
        setLoadingVisible(true);
    }

    @Override
    public void onParseSuccess(MusicItemInfo itemInfo) {
        // Success keeps the overlay visible. Only onLoadingStatusChanged(false), a parse failure,
        // a two-argument error event or an attach while not buffering hides it.
        setLoadingVisible(true);
    }

    @Override
    public void onParseFail(MusicItemInfo itemInfo, int status) {
        setLoadingVisible(false);
    }

    @Override
    public void onStop(MusicItemInfo itemInfo) {

    }

    @Override
    public void onPause(MusicItemInfo itemInfo) {

    }

    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    @Override
    public void onLoadingStatusChanged(boolean loading) {
        setLoadingVisible(loading);
    }

    @Override
    public void onPlayCompleted(MusicItemInfo itemInfo, boolean isAutoFinish) {

    }

    @Override
    public void onClose() {

    }
}
