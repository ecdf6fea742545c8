/*
 * Base RelativeLayout for player UIs that implements the player's state, queue-navigation and
 * parse listener interfaces with empty bodies, so subclasses override only what they need. While
 * attached it registers with the MediaPlayer singleton and with a local receiver for the
 * queue-changed broadcast, which it forwards to onQueueChanged. Everything registered on attach is
 * removed on detach. The view caches the item it shows, starting from the player's current item at
 * construction and replacing it when parsing starts or succeeds.
 */
package com.galvalia.app.youtube.ui.view;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.model.BaseSourceInfo;
import com.torlabex.download.engine.player.MediaPlayer;

import player.ParseListener;
import player.PlaybackQueueListener;
import player.PlaybackStateListener;

public class YTAbsPlayView extends RelativeLayout implements PlaybackStateListener, PlaybackQueueListener, ParseListener {
    private QueueChangedReceiver mQueueChangedReceiver;
    /**
     * Item the view is showing. It is null if the player had no current item at construction and
     * no parse has started since.
     */
    protected MusicItemInfo mMusicItemInfo;

    public YTAbsPlayView(Context context) {
        this(context, null);
    }

    public YTAbsPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMusicItemInfo = MediaPlayer.getInstance().getCurrentItem();
    }

    protected MusicItemInfo getMusicItemInfo() {
        // Falls back to the player's live current item while nothing is cached.
        if (mMusicItemInfo != null) {
            return mMusicItemInfo;
        }
        return MediaPlayer.getInstance().getCurrentItem();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        MediaPlayer.getInstance().addPlayerListener(this);
        MediaPlayer.getInstance().addNavigationListener(this);
        MediaPlayer.getInstance().addParseListener(this);

        // A new receiver is created on each attach, so every attach/detach cycle registers exactly
        // one receiver.
        mQueueChangedReceiver = new QueueChangedReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.torlabex.action.music.queue.changed");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mQueueChangedReceiver, intentFilter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The removal order differs from the registration order, but all three listeners added on
        // attach are removed.
        MediaPlayer.getInstance().removeNavigationListener(this);
        MediaPlayer.getInstance().removeParseListener(this);
        MediaPlayer.getInstance().removePlayerListener(this);

        if (mQueueChangedReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mQueueChangedReceiver);
            // Cleared so that a second detach without a new attach does not unregister again.
            mQueueChangedReceiver = null;
        }
    }

    @Override
    public void onParseStart(MusicItemInfo item) {
        // Caching on parse start lets subclasses see the new item as soon as parsing begins,
        // before it succeeds.
        mMusicItemInfo = item;
    }

    @Override
    public void onParseSuccess(MusicItemInfo item) {
        mMusicItemInfo = item;
    }

    @Override
    public void onParseFail(MusicItemInfo item, int errorCode) {

    }

    public void onVideoStatusConfirmed() {
    }

    /**
     * A hook for subclasses, called only from QueueChangedReceiver when the queue-changed
     * broadcast arrives.
     */
    public void onQueueChanged() {
    }

    @Override
    public void onPause(MusicItemInfo item) {
    }

    @Override
    public void onPlay(MusicItemInfo item) {
    }

    @Override
    public void onStop(MusicItemInfo item) {
    }

    @Override
    public void onErrorEvent(int errorCode) {
    }

    @Override
    public void onLoadingStatusChanged(boolean loading) {

    }

    @Override
    public void onPlayProgress(BaseSourceInfo item, int progress, int duration, int bufferPercent) {
    }

    @Override
    public void onPlayCompleted(MusicItemInfo item, boolean isRepeatModeOFF) {
    }

    @Override
    public void onPlayNext(MusicItemInfo item, boolean isShuffleModeOFF) {
    }

    @Override
    public void onPlayPrevious(MusicItemInfo item, boolean isShuffleModeOFF) {
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
    }

    public void onCoverChanged(MusicItemInfo item) {
    }

    @Override
    public void onClose() {

    }

    private class QueueChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // The filter admits only this action. Checking it again keeps the dispatch explicit if
            // more actions are ever registered.
            if ("com.torlabex.action.music.queue.changed".equals(intent.getAction())) {
                onQueueChanged();
            }
        }
    }
}
