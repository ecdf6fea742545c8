/*
 * Lifecycle callbacks for a media item (play, pause, stop, completion, audio focus change and
 * close), added to PlayerEventListener's progress, loading and error events.
 */
package player;

import com.torlabex.download.engine.db.MusicItemInfo;

public interface PlaybackStateListener extends PlayerEventListener {
    void onPause(MusicItemInfo source);
    void onStop(MusicItemInfo source);
    void onPlay(MusicItemInfo source);
    void onPlayCompleted(MusicItemInfo source, boolean hasNext);
    void onAudioFocusChange(int focusChange);
    void onClose();
}
