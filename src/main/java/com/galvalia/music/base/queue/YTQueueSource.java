/*
 * Builds a play queue of videos related to one seed track by making a blocking request through
 * YTDataHelper. loadPlayQueue decides whether a request may be made. requestRelateVideos turns the
 * callback into a synchronous return with a CountDownLatch, and its callback advances the paging
 * fields. Mixing and a target intent are not offered.
 */
package com.galvalia.music.base.queue;

import android.content.Intent;

import com.galvalia.app.youtube.api.model.YTItem;
import com.galvalia.app.youtube.api.model.YTPageData;
import com.galvalia.app.youtube.api.request.YTDataHelper;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.FeatureSwitchUtils;
import com.dalmelia.lib.logger.SLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class YTQueueSource extends DefaultSourceQueue implements Serializable {

    private MusicItemInfo mMusicItemInfo;
    private YTPageData.PageInfo mPageInfo;
    /**
     * Starts true so the first call may request; it is then set from pageData.hasMore() once a
     * page arrives.
     */
    private boolean hasMoreData = true;
    /**
     * Counts pages received; after the first page arrives, later calls to loadPlayQueue return
     * empty lists.
     */
    private int currentPage = 0;

    public YTQueueSource(MusicItemInfo musicItemInfo) {
        mMusicItemInfo = musicItemInfo;
    }

    public MusicItemInfo getCurrentItem() {
        return mMusicItemInfo;
    }

    @Override
    public String getName() {
        return mMusicItemInfo.getTrack();
    }

    @Override
    public Intent getTargetIntent() {
        return null;
    }

    @Override
    public List<MusicItemInfo> loadMixQueue() {
        return null;
    }

    @Override
    public boolean supportMixMusic() {
        return false;
    }

    @Override
    public List<MusicItemInfo> loadPlayQueue() {
        if (!hasMoreData) {
            SLogger.d("there is no more data");
            return new ArrayList<>();
        }
        // only request once
        if (currentPage >= 1) {
            return new ArrayList<>();
        }
        // Requests only when both the config check and FeatureSwitchUtils.isEligible() allow it;
        // otherwise an empty list is returned, never null.
        if (!Framework.getConfig().isReview() && FeatureSwitchUtils.isEligible()) {
            return requestRelateVideos();
        }
        return new ArrayList<>();
    }

    /**
     * Builds the seed for the request: only the video id and track title are carried over.
     */
    private YTItem convert2YTItem(MusicItemInfo itemInfo) {
        YTItem ytItem = new YTItem();
        ytItem.videoId = itemInfo.ytVideoId;
        ytItem.title = itemInfo.getTrack();
        return ytItem;
    }

    private List<MusicItemInfo> requestRelateVideos() {
        final List<MusicItemInfo> items = new ArrayList<>();
        YTItem ytItem = convert2YTItem(mMusicItemInfo);
        CountDownLatch countDownLatch = new CountDownLatch(1);
        // The callback may run on another thread, so items is filled under its own lock and copied
        // under the same lock before returning.
        YTDataHelper.requestRelatedVideos(ytItem, mPageInfo, new YTReqListener() {
            public void onPageLoaded(YTPageData pageData) {
                if (pageData != null) {
                    synchronized (items) {
                        for (Object element : pageData.data) {
                            YTItem item = (YTItem) element;
                            items.add(item.convert2MusicItemInfo());
                        }
                    }
                    // Paging state advances only when a non-null page arrives. Errors and null
                    // pages just release the latch and leave currentPage at 0, so a later call may
                    // request again.
                    mPageInfo = pageData.nextPageInfo;
                    hasMoreData = pageData.hasMore();
                    currentPage += 1;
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
            // Waits at most 10 seconds; on timeout or interruption it still returns whatever items
            // were added so far, possibly none.
            countDownLatch.await(10, TimeUnit.SECONDS);
        } catch (Exception e) {
        }
        synchronized (items) {
            return new ArrayList<>(items);
        }
    }

}
