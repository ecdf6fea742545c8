/*
 * Part of the stand-in for the player library that was only on JCenter (PlayerBase): the player
 * that a receiver event asks for an action (VideoPlayer or BaseVideoView).
 */
package playback;

import android.os.Bundle;

public interface PlayerEventData {
    void pause();

    void resume();

    void stop();

    void reset();

    void seekTo(int position);

    void replay(int position);

    /**
     * Plays the data source again from where it stopped.
     */
    void retry(Bundle bundle);
}
