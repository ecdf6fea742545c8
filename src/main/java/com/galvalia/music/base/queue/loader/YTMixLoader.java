/*
 * Loads one page of a video mix for a track through YTDataHelper.requestMixVideos and returns it
 * synchronously. The video id comes from the track or, failing that, from
 * MusicApiHelper.resolveVideoId. Results are converted to MusicItemInfo, marked as videos when the
 * YTM API is unavailable, and filtered by length. A latch and a lock on the result list ensure
 * that a callback arriving after the 10-second wait cannot change the returned page.
 */
package com.galvalia.music.base.queue.loader;

import android.text.TextUtils;

import com.galvalia.app.youtube.api.model.YTItem;
import com.galvalia.app.youtube.api.model.YTMApiParams;
import com.galvalia.app.youtube.api.model.YTPageData;
import com.galvalia.app.youtube.api.request.YTDataHelper;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.music.base.util.MusicApiHelper;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicItemInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class YTMixLoader implements MixLoader, Serializable {
    private MusicItemInfo mMusicItemInfo;

    public YTMixLoader(MusicItemInfo musicItemInfo) {
        this.mMusicItemInfo = musicItemInfo;
    }

    private List<MusicItemInfo> convert(List<YTItem> items) {
        List<MusicItemInfo> result = new ArrayList<>();
        if (!CollectionUtils.isEmpty(items)) {
            for (YTItem item : items) {
                MusicItemInfo itemInfo = item.convert2MusicItemInfo(true);

                // If the YTM API is unavailable, play the item as a video
                if (!YTMApiParams.get().isAvailable()) {
                    itemInfo.isMusicVideo = true;
                    itemInfo.mediaType = 0;
                }

                // skip items of 100 minutes or longer
                int duration = item.getDurationInMilliseconds();
                // A duration of zero is treated as unknown and the item is kept; 6,000,000 ms is
                // exactly 100 minutes and is dropped, while 5,999,999 is kept.
                if (duration != 0 && duration >= 6000000) {
                    continue;
                }
                result.add(itemInfo);
            }
        }
        return result;
    }

    @Override
    public YTPageData<MusicItemInfo> loadMixMusicList(YTPageData.PageInfo pageInfo) {
        // This object is returned even when no id is found or the request fails, so callers get an
        // empty list rather than null.
        List<MusicItemInfo> items = new ArrayList<>();
        YTPageData<MusicItemInfo> pageData = new YTPageData<>();
        pageData.data = items;
        String videoId = mMusicItemInfo.ytVideoId;
        if (TextUtils.isEmpty(videoId)) {
            videoId = MusicApiHelper.resolveVideoId(mMusicItemInfo);
        }
        if (TextUtils.isEmpty(videoId)) {
            return pageData;
        }

        CountDownLatch countDownLatch = new CountDownLatch(1);
        YTDataHelper.requestMixVideos(videoId, pageInfo, new YTReqListener() {
            public void onPageLoaded(YTPageData ytPageData) {
                List<MusicItemInfo> converted = convert(ytPageData.data);
                synchronized (items) {
                    // A count of zero means the caller has already stopped waiting or an earlier
                    // delivery already counted down, so these results are dropped.
                    if (countDownLatch.getCount() == 0) {
                        return;
                    }
                    items.addAll(converted);
                    pageData.nextPageInfo = ytPageData.nextPageInfo;
                }
                countDownLatch.countDown();
            }

            @Override
            public void onError(String path, int errorCode, String desc) {
                countDownLatch.countDown();
            }

            @Override
            public void onSuccess(Object data) {
                onPageLoaded((YTPageData) data);
            }
        });

        try {
            countDownLatch.await(10, TimeUnit.SECONDS);
        } catch (Exception e) {
        }
        synchronized (items) {
            // Counting down under the lock closes the latch for good: any callback that has not
            // yet added its items now sees a count of 0 and returns, so pageData stays fixed once
            // returned.
            countDownLatch.countDown();
        }
        return pageData;
    }
}
