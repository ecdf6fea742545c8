/*
 * Low-level player events: progress with position, duration and buffer percent, loading-state
 * changes and error codes.
 */
package player;

import com.torlabex.download.engine.model.BaseSourceInfo;

public interface PlayerEventListener  {
    void onPlayProgress(BaseSourceInfo source, int position, int duration, int bufferPercent);
    void onLoadingStatusChanged(boolean loading);
    void onErrorEvent(int errorCode);
}
