package com.torlabex.download.engine.event;

import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;

/**
 * Asks that the subtitle of an item be shifted by adjustedTime milliseconds and saved.
 */
public class SaveSubtitleEvent {
    public MusicItemInfo musicItemInfo;
    public MediaPlayer.SubtitleIndex subtitleIndex;
    public long adjustedTime;
}
