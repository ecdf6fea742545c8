package com.torlabex.download.engine.player.queue;

import android.content.Intent;

import com.torlabex.download.engine.db.MusicItemInfo;

import java.util.List;

/**
 * Where a play queue comes from (a playlist, the library, related videos, a radio): it loads the
 * items to play and, when it supports it, a mix of similar music to play after them.
 */
public interface PlayQueue {
    String getUniqueId();

    String getName();

    /**
     * True when the source holds only the item it was made for.
     */
    boolean isSingle();

    boolean supportMixMusic();

    List<MusicItemInfo> loadPlayQueue();

    List<MusicItemInfo> loadMixQueue();

    /**
     * The screen that shows the source, opened from the queue header.
     */
    Intent getTargetIntent();
}
