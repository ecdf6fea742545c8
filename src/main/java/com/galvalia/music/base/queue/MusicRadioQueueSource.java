/*
 * Builds a radio queue seeded by one track: the first load puts that track ahead of the loader's
 * results, and later loads return only the loader's tracks. Mixing is off, and the name is a
 * localized radio title built from the track.
 */
package com.galvalia.music.base.queue;

import android.content.Intent;

import com.galvalia.app.youtube.api.model.YTMItem;
import com.galvalia.music.base.queue.loader.MusicMixQueueLoader;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.whatsapp.sticker.base.Framework;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.resources.StringIds;

public class MusicRadioQueueSource extends DefaultSourceQueue implements Serializable {

    private MusicMixQueueLoader mMixLoader;
    private MusicItemInfo mMusicItemInfo;

    public MusicRadioQueueSource(MusicItemInfo artistMusicItem, YTMItem.YTMItemAction itemAction) {
        mMusicItemInfo = artistMusicItem;
        mMixLoader = new MusicMixQueueLoader(artistMusicItem, itemAction);
    }

    @Override
    public String getName() {
        String actionName = Framework.getContext().getString(StringIds.RADIO);
        return Framework.getContext().getString(StringIds.RADIO_TITLE_FORMAT, mMusicItemInfo.getTrack(), actionName);
    }

    @Override
    public Intent getTargetIntent() {
        return null;
    }

    @Override
    public List<MusicItemInfo> loadPlayQueue() {
        List<MusicItemInfo> playQueue = new ArrayList<>();

        // Checked before loadData runs, so the seed is added according to the loader's state
        // before this load.
        if (mMixLoader.isFirstLoad()) {
            playQueue.add(mMusicItemInfo);
        }
        playQueue.addAll(mMixLoader.loadData());
        return playQueue;
    }

    @Override
    public List<MusicItemInfo> loadMixQueue() {
        return null;
    }

    @Override
    public boolean supportMixMusic() {
        return false;
    }
}
