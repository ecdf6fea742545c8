/*
 * Part of the stand-in for the player library that was only on JCenter (PlayerBase): what a cover
 * may ask about the player.
 */
package coverbase;

public interface PlayerStateProvider {
    int getState();

    int getCurrentPosition();

    int getDuration();

    int getBufferPercentage();

    boolean isBuffering();
}
