/*
 * Builds a radio queue from a user-defined list of artists. Each artist is resolved to a YTMItem
 * carrying radio and shuffle actions. The lookup tries CacheManager first, and otherwise searches
 * by name and waits up to five seconds, then caches the result under the artist's third-party id;
 * the constructor starts this for every artist in the background. With includeSimilarArtist off,
 * each load gathers tracks from every artist and shuffles them together. With it on, each load
 * takes the next artist in round-robin order. Tracks come from MusicMixQueueLoader instances kept
 * in a static map, and the last loaded queue is cached so a start track can be picked without a
 * network call.
 */
package com.galvalia.music.base.queue;

import android.content.Intent;
import android.text.TextUtils;

import com.galvalia.app.youtube.api.model.YTMItem;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.music.base.db.PRadioInfo;
import com.galvalia.music.base.queue.loader.MusicMixQueueLoader;
import com.galvalia.music.base.util.MusicApiHelper;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.torlabex.download.engine.db.ArtistInfo;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.CacheManager;
import com.dalmelia.lib.uitls.TaskExecutor;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class CustomArtistRadioQueueSource extends DefaultSourceQueue implements Serializable {

    private PRadioInfo pRadioInfo;
    /**
     * Round-robin position in artistInfoList; starts at -1 so the first pick lands on index 0.
     */
    private int mSelectIndex = -1;

    /**
     * Warms the action cache for each artist; each search may block for up to five seconds, which
     * is why preload runs this on TaskExecutor.
     */
    private void requestActions() {
        if (CollectionUtils.isEmpty(pRadioInfo.artistInfoList)) {
            return;
        }

        for (ArtistInfo artistInfo : pRadioInfo.artistInfoList) {
            requestActions(artistInfo);
        }
    }

    /**
     * Concatenates every resolved artist's tracks, then shuffles so the artists are interleaved
     * rather than grouped.
     */
    private List<MusicItemInfo> requestAllArtistTracks() {
        List<MusicItemInfo> results = new ArrayList<>();
        for (ArtistInfo artistInfo : pRadioInfo.artistInfoList) {
            YTMItem ytmItem = loadArtistActions(artistInfo);
            if (ytmItem != null) {
                List<MusicItemInfo> list = requestTracks(ytmItem);
                if (!CollectionUtils.isEmpty(list)) {
                    results.addAll(list);
                }
            }
        }
        Collections.shuffle(results);
        return results;
    }

    /**
     * Advances the index before each try and gives up after one full lap. Example with three
     * artists and index -1: the first call picks 0; the next call tries 1, and if that artist
     * lacks an action it tries 2, then 0. An empty artist list returns null at once.
     */
    private YTMItem pickupArtistActions() {
        YTMItem ytmItem = null;
        for (int i = 0; i < pRadioInfo.artistInfoList.size(); i++) {
            mSelectIndex = (mSelectIndex + 1) % pRadioInfo.artistInfoList.size();
            ytmItem = loadArtistActions(pRadioInfo.artistInfoList.get(mSelectIndex));

            SLogger.d("pickup artist actions, index: " + mSelectIndex);

            // Both actions are required, since getMusicMixQueueLoader chooses between them by the
            // radio's settings.
            if (ytmItem != null && ytmItem.radioAction != null && ytmItem.shuffleAction != null) {
                return ytmItem;
            }
        }
        return null;
    }

    /**
     * A cached entry wins, so each artist is searched only while it has no cache entry.
     */
    private YTMItem loadArtistActions(ArtistInfo artistInfo) {
        String lastActions = CacheManager.getInstance().getString(createActionKey(artistInfo));
        if (!TextUtils.isEmpty(lastActions)) {
            return new Gson().fromJson(lastActions, YTMItem.class);
        }

        return requestActions(artistInfo);
    }

    private YTMItem requestActions(ArtistInfo artistInfo) {
        // The single-element array lets the anonymous listener hand its result back to the waiting
        // thread.
        final YTMItem[] resultObj = {null};
        final CountDownLatch latch = new CountDownLatch(1);
        MusicApiHelper.searchAndMatch(YTMItem.YTMItemType.ARTIST, artistInfo.name, new YTReqListener<YTMItem>() {
            public void onItemLoaded(YTMItem ytmItem) {
                // Caches before releasing the latch, so the stored actions exist by the time the
                // caller resumes.
                saveArtistActions(artistInfo, ytmItem);
                resultObj[0] = ytmItem;
                latch.countDown();
            }

            @Override
            public void onSuccess(YTMItem result) {
                onItemLoaded(result);
            }

            @Override
            public void onError(String message, int errorCode, String errorReason) {
                latch.countDown();
            }
        });

        try {
            // Returns null if the search fails, times out or is interrupted.
            latch.await(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            // ignore
        }

        return resultObj[0];
    }

    private MusicMixQueueLoader getMusicMixQueueLoader(YTMItem ytmItem) {
        // The key joins the radio key with the item id, so the same artist in two radios gets
        // separate loaders, while repeated loads of one radio reuse the same loader.
        String key = pRadioInfo.getKey() + ytmItem.id;
        MusicMixQueueLoader loader = mixQueueLoaderMap.get(key);
        if (loader == null) {
            YTMItem.YTMItemAction itemAction = ytmItem.shuffleAction;
            // Radios that include similar artists use the radio action; otherwise the shuffle
            // action is used.
            if (pRadioInfo.includeSimilarArtist) {
                itemAction = ytmItem.radioAction;
            }

            loader = new MusicMixQueueLoader(ytmItem.convert2MusicItemInfo(), itemAction);
            mixQueueLoaderMap.put(key, loader);
        }
        return loader;
    }

    private List<MusicItemInfo> requestTracks(YTMItem ytmItem) {
        MusicMixQueueLoader loader = getMusicMixQueueLoader(ytmItem);
        return loader.loadData();
    }

    /**
     * Returns null when similar artists are on and no artist has both actions.
     */
    private List<MusicItemInfo> requestTracks() {
        if (!pRadioInfo.includeSimilarArtist) {
            return requestAllArtistTracks();
        }

        YTMItem ytmItem = pickupArtistActions();
        if (ytmItem != null) {
            return requestTracks(ytmItem);
        }
        return null;
    }

    private void saveArtistActions(ArtistInfo artistInfo, YTMItem ytmItem) {
        String json = new Gson().toJson(ytmItem);
        CacheManager.getInstance().putString(createActionKey(artistInfo), json);
    }

    private String createActionKey(ArtistInfo artistInfo) {
        // Keyed only by the third-party artist id, so every radio that includes the same artist
        // shares this cache entry.
        return "artist_radio_actions_" + artistInfo.thirdArtistId;
    }

    private void saveLastItems(List<MusicItemInfo> musicItemInfoList) {
        // Only fields marked with Gson's Expose annotation are written, so the cached items are a
        // reduced copy.
        String json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(musicItemInfoList);
        CacheManager.getInstance().putString(getLastItemsCacheKey(), json);
    }

    private List<MusicItemInfo> loadLastItems() {
        Type type = new TypeToken<List<MusicItemInfo>>() {
        }.getType();
        return (List<MusicItemInfo>) CacheManager.getInstance().getObject(getLastItemsCacheKey(), type);
    }

    private String getLastItemsCacheKey() {
        return "radio_last_items_" + this.pRadioInfo.getKey();
    }

    /**
     * Shuffles the caller's artist list in place, so both the round-robin order and the all-artist
     * order vary per instance. It then starts the background action lookup.
     */
    public CustomArtistRadioQueueSource(PRadioInfo pRadioInfo) {
        this.pRadioInfo = pRadioInfo;
        Collections.shuffle(pRadioInfo.artistInfoList);

        preload();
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
        return pRadioInfo.getName();
    }

    @Override
    public Intent getTargetIntent() {
        return null;
    }

    /**
     * Queue fetched by pickupStartMusicItem and handed out once by the next loadPlayQueue.
     */
    private List<MusicItemInfo> initData;

    @Override
    public List<MusicItemInfo> loadPlayQueue() {
        List<MusicItemInfo> results;

        // Returns the prefetched queue once and clears it, so later calls fetch fresh tracks.
        if (initData != null) {
            results = new ArrayList<>(initData);
            saveLastItems(results);
            initData = null;
            return results;
        }

        results = requestTracks();
        // A null or empty result is not saved, so the previous cached queue stays available to
        // pickupStartMusicItem.
        if (!CollectionUtils.isEmpty(results)) {
            saveLastItems(results);
        }
        return results;
    }

    /**
     * Static, so loaders outlive this source and are shared by every instance in the process.
     */
    private static Map<String, MusicMixQueueLoader> mixQueueLoaderMap = new HashMap<>();

    public void preload() {
        TaskExecutor.execute(() -> {
            requestActions();
        });
    }

    /**
     * Prefers a random item from the last cached queue, which needs no network. Only on a cache
     * miss does it fetch tracks, keeping them in initData so the first loadPlayQueue returns the
     * same queue the start item came from.
     */
    public MusicItemInfo pickupStartMusicItem() {
        List<MusicItemInfo> results = loadLastItems();
        if (!CollectionUtils.isEmpty(results)) {
            Collections.shuffle(results);
            return results.get(0);
        }

        initData = requestTracks();
        if (!CollectionUtils.isEmpty(initData)) {
            return initData.get(0);
        }
        return null;
    }
}
