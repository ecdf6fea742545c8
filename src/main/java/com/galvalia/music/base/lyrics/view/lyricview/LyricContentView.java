package com.galvalia.music.base.lyrics.view.lyricview;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;

import com.galvalia.music.base.lyrics.Metadata;
import com.galvalia.music.base.lyrics.view.LrcView;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;

import player.PlaybackListenerAdapter;
import player.PlaybackStateListener;

/**
 * The lyric panel of the now-playing and lock screens. It shows the lyric of the player's song
 * while attached; its hosts hand it no song.
 */
public class LyricContentView extends LrcView {

    private final PlaybackStateListener playerListener = new PlaybackListenerAdapter() {
        @Override
        public void onPlay(MusicItemInfo source) {
            attachPlayingSong();
        }

        @Override
        public void onPause(MusicItemInfo source) {
            attachPlayingSong();
        }
    };

    public LyricContentView(Context context) {
        super(context);
    }

    public LyricContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The player's song, at its play position, so the lines follow it. */
    private void attachPlayingSong() {
        MusicItemInfo item = MediaPlayer.getInstance().getCurrentItem();
        if (item == null) {
            return;
        }
        Metadata metadata = new Metadata(item);
        metadata.position = MediaPlayer.getInstance().getCurrentPosition();
        metadata.timestamp = SystemClock.elapsedRealtime();
        metadata.isPlaying = MediaPlayer.getInstance().isPlaying();
        attachMetadata(metadata);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MediaPlayer.getInstance().addPlayerListener(playerListener);
        attachPlayingSong();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MediaPlayer.getInstance().removePlayerListener(playerListener);
    }
}
