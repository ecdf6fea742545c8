/*
 * Empty implementation of every PlaybackStateListener callback, including those inherited from
 * PlayerEventListener, so a subclass overrides only the events it handles.
 */
package player;

import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.model.BaseSourceInfo;

public abstract class PlaybackListenerAdapter implements PlaybackStateListener {
    @Override
    public void onPause(MusicItemInfo item) {

    }

    @Override
    public void onErrorEvent(int errorCode) {

    }

    /**
     * Arguments arrive in PlayerEventListener's order: position, duration, then buffer percent,
     * whatever the names here say.
     */
    @Override
    public void onPlayProgress(BaseSourceInfo source, int duration, int pos, int percent) {

    }

    @Override
    public void onLoadingStatusChanged(boolean isLoading) {

    }

    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    @Override
    public void onPlayCompleted(MusicItemInfo source, boolean hasNext) {

    }

    @Override
    public void onStop(MusicItemInfo source) {

    }

    @Override
    public void onPlay(MusicItemInfo source) {

    }

    @Override
    public void onClose() {

    }
}
