package com.galvalia.app.youtube.api;

import android.text.TextUtils;

import com.galvalia.app.youtube.api.model.YTMApiParams;
import com.galvalia.app.youtube.api.model.YTMSongItem;
import com.galvalia.app.youtube.api.request.YTMRequest;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.whatsapp.sticker.api.IYTService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The streaming-site service that MApplication registers as Framework.ServiceType.YT: which
 * video id plays or downloads an item, and a song's counterpart (its music video, or the song of
 * a music video) from the music site's watch page.
 */
public class YTServiceImpl implements IYTService {
    private final Map<String, String> counterparts = new ConcurrentHashMap<>();

    /**
     * The item's own id when its kind (song or video) is the one asked for, else its counterpart;
     * the own id when there is no counterpart.
     */
    @Override
    public String getYTVideoIdFromSource(Object musicItemInfo, boolean video, boolean checkSource) {
        MusicItemInfo item = (MusicItemInfo) musicItemInfo;
        if (TextUtils.isEmpty(item.ytVideoId)) {
            return null;
        }
        boolean isSong = item.mediaType == 2;
        if (video != isSong) {
            return item.ytVideoId;
        }
        String counterpart = getCounterpartVideoId(item.ytVideoId);
        return TextUtils.isEmpty(counterpart) ? item.ytVideoId : counterpart;
    }

    /** Waits up to 10 s for the watch page; an id without a counterpart gives "". */
    @Override
    public String getCounterpartVideoId(String ytVideoId) {
        String known = counterparts.get(ytVideoId);
        if (known != null) {
            return known;
        }
        String[] result = {null};
        CountDownLatch latch = new CountDownLatch(1);
        YTMRequest.fetchSongItem(ytVideoId, new YTReqListener<YTMSongItem>() {
            @Override
            public void onSuccess(YTMSongItem songItem) {
                result[0] = songItem.counterpartVideoId == null ? "" : songItem.counterpartVideoId;
                latch.countDown();
            }

            @Override
            public void onError(String endpoint, int code, String message) {
                latch.countDown();
            }
        });
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (result[0] != null) {
            counterparts.put(ytVideoId, result[0]);
        }
        return result[0];
    }

    @Override
    public boolean isYTMusicAvailable() {
        return YTMApiParams.get().isAvailable();
    }
}
