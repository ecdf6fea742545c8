/*
 * Stand-in for PlayerBase's timer listener (only ever on JCenter): the play position, once a second
 * while a source plays.
 */
package com.kk.taurus.playerbase.player;

public interface OnTimerUpdateListener {
    void onTimerUpdate(int currentPosition, int duration, int bufferPercentage);
}
