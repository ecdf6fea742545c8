/*
 * Supplies a radio play queue for one TRadioInfo from DeezerApi.fetchRadioTracks. Each load blocks
 * up to ten seconds for the callback, converts each TSongInfo into a MusicItemInfo, and caches the
 * result under a key built from the radio key. pickupStartMusicItem returns a random cached track
 * when one exists. Otherwise it fetches a queue and keeps it for the next loadPlayQueue, so the
 * start track comes from that queue. Mixing is not supported.
 */
package com.galvalia.music.base.queue;

import android.content.Intent;

import com.galvalia.music.base.thirdapi.TApiListener;
import com.galvalia.music.base.thirdapi.TRadioInfo;
import com.galvalia.music.base.thirdapi.deezer.DeezerApi;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.model.TSongInfo;
import com.dalmelia.lib.uitls.CacheManager;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DeezerQueueSource extends DefaultSourceQueue implements Serializable {

    private TRadioInfo tRadioInfo;

    /**
     * Uses the same prefix as the custom artist radio, so only the radio key keeps the entries
     * apart.
     */
    private String getCacheKey() {
        return "radio_last_items_" + this.tRadioInfo.getKey();
    }

    private List<MusicItemInfo> loadLastItems() {
        Type type = new TypeToken<List<MusicItemInfo>>() {
        }.getType();
        return (List<MusicItemInfo>) CacheManager.getInstance().getObject(getCacheKey(), type);
    }

    private void saveLastItems(List<MusicItemInfo> musicItemInfoList) {
        // Only Expose-annotated fields are stored.
        String json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(musicItemInfoList);
        CacheManager.getInstance().putString(getCacheKey(), json);
    }

    private List<MusicItemInfo> loadRadioTracks() {
        final List<MusicItemInfo> results = new ArrayList<>();
        final CountDownLatch latch = new CountDownLatch(1);

        DeezerApi.fetchRadioTracks(tRadioInfo.radioId, new TApiListener<List<TSongInfo>>() {
            // Takes a raw List, as onSuccess does, and casts each element to TSongInfo; a null or
            // empty list just releases the latch.
            public void handleTracks(List tracks) {
                if (!CollectionUtils.isEmpty(tracks)) {
                    synchronized (results) {
                        for (TSongInfo songInfo : (List<TSongInfo>) tracks) {
                            results.add(songInfo.convert2MusicItemInfo());
                        }
                    }
                }
                latch.countDown();
            }

            @Override
            public void onSuccess(List result) {
                handleTracks(result);
            }

            @Override
            public void onError(String message, int errorCode, String errorReason) {
                latch.countDown();
            }
        });

        try {
            // On timeout, error or interruption the result holds whatever was added, usually
            // nothing.
            latch.await(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            // ignore
        }
        synchronized (results) {
            // Returns a copy taken under the lock, so a callback that finishes after the timeout
            // cannot change the list the caller holds.
            return new ArrayList<>(results);
        }
    }

    public DeezerQueueSource(TRadioInfo radioInfo) {
        this.tRadioInfo = radioInfo;
    }

    @Override
    public boolean supportMixMusic() {
        return false;
    }

    @Override
    public List<MusicItemInfo> loadMixQueue() {
        return null;
    }

    @Override
    public String getName() {
        return tRadioInfo.getName();
    }

    @Override
    public Intent getTargetIntent() {
        return null;
    }

    private List<MusicItemInfo> initData;

    @Override
    public List<MusicItemInfo> loadPlayQueue() {
        List<MusicItemInfo> results;

        // The prefetched queue from pickupStartMusicItem is returned once and cleared; later calls
        // fetch anew.
        if (initData != null) {
            results = new ArrayList<>(initData);
            saveLastItems(results);
            initData = null;
            return results;
        }

        results = loadRadioTracks();
        // Empty results are not cached, so the last good queue remains for pickupStartMusicItem.
        if (!CollectionUtils.isEmpty(results)) {
            saveLastItems(results);
        }
        return results;
    }

    /**
     * A cache hit returns a random stored track without a network call; a miss fetches and stores
     * the queue in initData so loadPlayQueue starts from it.
     */
    public MusicItemInfo pickupStartMusicItem() {
        List<MusicItemInfo> results = loadLastItems();
        if (!CollectionUtils.isEmpty(results)) {
            Collections.shuffle(results);
            return results.get(0);
        }

        initData = loadRadioTracks();
        if (!CollectionUtils.isEmpty(initData)) {
            return initData.get(0);
        }
        return null;
    }

}
