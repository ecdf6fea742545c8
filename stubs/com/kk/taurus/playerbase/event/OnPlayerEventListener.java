/*
 * Stand-in for PlayerBase's player event listener (only ever on JCenter). Player events are the
 * negative codes -99001 (data source set) to -99018 (prepared) that the players send.
 */
package com.kk.taurus.playerbase.event;

import android.os.Bundle;

public interface OnPlayerEventListener {
    void onPlayerEvent(int eventCode, Bundle bundle);
}
