/*
 * Callbacks for moving to the previous or next queued item, with a flag for whether the user
 * triggered the move.
 */
package player;

import com.torlabex.download.engine.db.MusicItemInfo;

public interface PlaybackQueueListener {
    void onPlayPrevious(MusicItemInfo previous, boolean userAction);
    void onPlayNext(MusicItemInfo next, boolean userAction);
}
