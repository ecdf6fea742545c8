/*
 * Builds a play queue of radio songs for one artist, fetched page by page through
 * YTMRequest.requestMixSongs using the item action's video id, playlist id and params.
 * loadPlayQueue creates the paging cursor mPageInfo on first use, then each call blocks in
 * requestMixSongs until the callback fills the list or ten seconds pass. The callback updates
 * hasMoreData and the cursor's continuation, so successive calls walk the pages in order and stop
 * once the server reports no more. Mixing is not supported, and the name is a localized radio
 * title built from the artist name.
 */
package com.galvalia.music.base.queue;

import android.content.Intent;
import android.text.TextUtils;

import com.galvalia.app.youtube.api.model.YTMItem;
import com.galvalia.app.youtube.api.model.YTMSongItem;
import com.galvalia.app.youtube.api.model.YTPageData;
import com.galvalia.app.youtube.api.request.YTMRequest;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.music.base.util.MusicNavigator;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.ArtistInfo;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.logger.SLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.resources.StringIds;

public class ArtistRadioQueueSource extends DefaultSourceQueue implements Serializable {

    /**
     * Supplies the video id, playlist id and params for requests, and the artistId and title
     * extras for navigation.
     */
    private YTMItem.YTMItemAction mItemAction;
    private String mArtistName;

    /**
     * Paging cursor kept between calls; created lazily by loadPlayQueue and advanced in place by
     * the response callback.
     */
    private YTPageData.PageInfo mPageInfo;
    private boolean hasMoreData = true;

    public ArtistRadioQueueSource(String artistName, YTMItem.YTMItemAction itemAction) {
        this.mArtistName = artistName;
        this.mItemAction = itemAction;
    }

    /**
     * A null or empty input yields an empty list, never null.
     */
    private List<MusicItemInfo> convert(List<YTMSongItem> songItemList) {
        List<MusicItemInfo> musicItemInfos = new ArrayList<>();
        if (!CollectionUtils.isEmpty(songItemList)) {
            for (YTMSongItem item : songItemList) {
                musicItemInfos.add(item.convert2MusicItemInfo());
            }
        }
        return musicItemInfos;
    }

    private List<MusicItemInfo> requestMixSongs(YTPageData.PageInfo pageInfo) {
        final List<MusicItemInfo> results = new ArrayList<>();
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicBoolean finished = new AtomicBoolean(false);

        YTMRequest.requestMixSongs(mItemAction.getVideoId(), pageInfo, new YTReqListener<YTPageData>() {
            public void onPageLoaded(YTPageData data) {
                // Checking finished while holding the results lock means a page arriving after the
                // caller gave up is dropped, not appended to a list already returned.
                synchronized (results) {
                    if (finished.get()) {
                        return;
                    }
                    results.addAll(convert(data.data));

                    // For example, a page whose hasMore is false leaves hasMoreData false, and the
                    // next loadPlayQueue returns an empty list without sending a request.
                    hasMoreData = data.hasMore();
                    if (hasMoreData) {
                        mPageInfo.continuation = data.nextPageInfo.continuation;
                    }

                    latch.countDown();
                }
            }

            @Override
            public void onSuccess(YTPageData result) {
                onPageLoaded(result);
            }

            @Override
            public void onError(String message, int errorCode, String errorReason) {
                latch.countDown();
            }
        });

        try {
            // Waits at most ten seconds; on timeout, error or interruption the caller gets
            // whatever was collected, often an empty list.
            latch.await(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            // ignore
        }

        synchronized (results) {
            finished.set(true);
        }
        return results;
    }

    @Override
    public boolean supportMixMusic() {
        return false;
    }

    @Override
    public List<MusicItemInfo> loadMixQueue() {
        return new ArrayList<>();
    }

    @Override
    public String getName() {
        String actionName = Framework.getContext().getString(StringIds.RADIO);
        return Framework.getContext().getString(StringIds.RADIO_TITLE_FORMAT, getNullName(mArtistName), actionName);
    }

    @Override
    public Intent getTargetIntent() {
        String artistId = mItemAction.extras.get("artistId");
        String name = mItemAction.extras.get("title");
        if (!TextUtils.isEmpty(artistId)) {
            ArtistInfo artistInfo = new ArtistInfo(artistId, name);
            return MusicNavigator.createArtistDetailIntent(artistInfo);
        }
        return null;
    }

    @Override
    public List<MusicItemInfo> loadPlayQueue() {
        // A missing action, a blank playlist id or an exhausted radio all give an empty list
        // rather than null.
        if (mItemAction == null
                || TextUtils.isEmpty(mItemAction.getPlaylistId())
                || !hasMoreData) {
            SLogger.e("there is no more data, hasMoreData: " + hasMoreData);
            return new ArrayList<>();
        }

        // Only the first call seeds the cursor from the action; later calls reuse it, so the
        // continuation stored from the last page carries over.
        if (mPageInfo == null) {
            mPageInfo = new YTPageData.PageInfo();
            mPageInfo.browseId = mItemAction.getPlaylistId();
            mPageInfo.params = mItemAction.getParams();
        }
        return requestMixSongs(mPageInfo);
    }
}
