/*
 * Serves a fixed playlist as a play queue: the items, display name and intent key all come from
 * the PlaylistQueueData passed in. Mixing is handed to a MusicMixQueueLoader, which is built only
 * when a current item is given.
 */
package com.galvalia.music.base.queue;

import android.content.Intent;

import com.galvalia.music.base.queue.loader.MusicMixQueueLoader;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ObjectCache;

import java.io.Serializable;
import java.util.List;

public class PlaylistQueueSource extends DefaultSourceQueue implements Serializable {

    private PlaylistQueueData mPlaylistQueueData;
    /**
     * Null when the constructor got no current item; loadMixQueue then returns null and
     * supportMixMusic returns false.
     */
    private MusicMixQueueLoader mMixLoader;

    public PlaylistQueueSource(PlaylistQueueData playlistQueueData, MusicItemInfo currentMusicItem) {
        mPlaylistQueueData = playlistQueueData;
        if (currentMusicItem != null) {
            mMixLoader = new MusicMixQueueLoader(currentMusicItem);
        }
    }

    @Override
    public String getName() {
        return getNullName(mPlaylistQueueData.name);
    }

    @Override
    public Intent getTargetIntent() {
        // Looks up the intent with the stored intentKey through ObjectCache.removeCachedObject and
        // casts the result.
        return (Intent) ObjectCache.removeCachedObject(mPlaylistQueueData.intentKey);
    }

    @Override
    public List<MusicItemInfo> loadMixQueue() {
        return mMixLoader == null ? null : mMixLoader.loadData();
    }

    @Override
    public List<MusicItemInfo> loadPlayQueue() {
        return mPlaylistQueueData.items;
    }

    @Override
    public boolean supportMixMusic() {
        return Framework.getConfig().supportMixMusic() && mMixLoader != null && mMixLoader.supportMix();
    }

    public static class PlaylistQueueData implements Serializable {

        public String intentKey;
        public String name;
        public List<MusicItemInfo> items;
    }
}
