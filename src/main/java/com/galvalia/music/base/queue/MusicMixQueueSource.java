/*
 * Plays a single item as its own queue, replaced by its related TV episodes when it is a video and
 * TMDB support is on. A MusicMixQueueLoader built from the item and an optional action supplies
 * the mix queue. That queue is offered only for music items not opened from an outer app, and only
 * when the loader, API parameters and config all allow it.
 */
package com.galvalia.music.base.queue;

import android.content.Intent;

import com.galvalia.app.youtube.api.model.YTMApiParams;
import com.galvalia.app.youtube.api.model.YTMItem;
import com.galvalia.music.base.queue.loader.MusicMixQueueLoader;
import com.google.android.gms.common.util.CollectionUtils;
import com.mpplay.tmdb.util.TmdbTVHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.whatsapp.sticker.base.Framework;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.resources.StringIds;

public class MusicMixQueueSource extends DefaultSourceQueue implements Serializable {

    private MusicItemInfo mMusicItemInfo;
    private MusicMixQueueLoader mMixLoader;

    public MusicMixQueueSource(MusicItemInfo musicItemInfo) {
        // No action is given, so the loader receives null.
        this(musicItemInfo, null);
    }

    public MusicMixQueueSource(MusicItemInfo artistMusicItem, YTMItem.YTMItemAction itemAction) {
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

    /**
     * Marks this source as a single-item queue, unlike the base default.
     */
    @Override
    public boolean isSingle() {
        return true;
    }

    @Override
    public List<MusicItemInfo> loadPlayQueue() {
        List<MusicItemInfo> playQueue = new ArrayList<>();

        if (mMusicItemInfo.isVideo() && Framework.getConfig().supportTMDB()) {
            // 如果能找到对应的剧集，则直接播放该剧集
            List<MusicItemInfo> mediaItems = TmdbTVHelper.loadReferenceEpisodeMusicItems(Framework.getContext(), mMusicItemInfo);
            if (!CollectionUtils.isEmpty(mediaItems)) {
                return mediaItems;
            }
        }

        // 电影或者找不到剧集，则直接返回自身
        playQueue.add(mMusicItemInfo);
        return playQueue;
    }

    @Override
    public List<MusicItemInfo> loadMixQueue() {
        return mMixLoader == null ? null : mMixLoader.loadData();
    }

    @Override
    public boolean supportMixMusic() {
        // The loader is asked first; then the item must be music, not from an outer app, with API
        // params available and mixing enabled in config.
        if (!mMixLoader.supportMix()) {
            return false;
        }
        return mMusicItemInfo != null
                // 音乐
                && mMusicItemInfo.isMusic()
                && !mMusicItemInfo.fromOuterApp
                && YTMApiParams.get().isAvailable()
                && Framework.getConfig().supportMixMusic()
                ;
    }
}
