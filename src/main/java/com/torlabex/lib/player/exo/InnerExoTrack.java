package com.torlabex.lib.player.exo;

import androidx.annotation.Keep;

/**
 * The audio or subtitle track chosen for one file, as stored in the preferences: its group and
 * index in that group, or disabled.
 */
@Keep
class InnerExoTrack {
    int trackIndex;
    int groupIndex;
    boolean isDisabled;

    InnerExoTrack(int trackIndex, int groupIndex) {
        this.trackIndex = trackIndex;
        this.groupIndex = groupIndex;
    }
}
