/*
 * Loads a mix of songs related to one track from the YTM request API, one page at a time. The
 * first page needs a mix action, which supplies a playlist id and params. That action is the one
 * given to the constructor, or else comes from fetching the song item for the track's video id,
 * with a second requestSongMixInfo call when the song item has none. Each network call becomes a
 * blocking call by waiting on a CountDownLatch with a timeout. Later pages reuse the PageInfo that
 * came back with the previous page.
 */
package com.galvalia.music.base.queue.loader;

import android.text.TextUtils;

import com.galvalia.app.youtube.api.model.YTMItem;
import com.galvalia.app.youtube.api.model.YTMSongItem;
import com.galvalia.app.youtube.api.model.YTPageData;
import com.galvalia.app.youtube.api.request.YTMRequest;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.music.base.util.MusicApiHelper;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.dalmelia.lib.logger.SLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class YTMMixLoader implements MixLoader, Serializable {
    private MusicItemInfo mMusicItemInfo;
    /**
     * Optional; when non-null, getMixActionFromServer returns it without any song-item lookups.
     */
    private YTMItem.YTMItemAction mMixItemAction;

    public YTMMixLoader(MusicItemInfo musicItemInfo, YTMItem.YTMItemAction mixItemAction) {
        mMusicItemInfo = musicItemInfo;
        mMixItemAction = mixItemAction;
    }

    private List<MusicItemInfo> convert(List<YTMSongItem> items) {
        List<MusicItemInfo> result = new ArrayList<>();
        if (!CollectionUtils.isEmpty(items)) {
            for (YTMSongItem item : items) {
                result.add(item.convert2MusicItemInfo());
            }
        }
        return result;
    }

    /**
     * Resolves the mix action in order: the field, then a lookup by the track's ytVideoId, falling
     * back to MusicApiHelper.resolveVideoId for the id. Returns null when no id is found, the
     * request fails or 15 seconds pass. The result is not stored in mMixItemAction, so each
     * first-page load repeats the lookup.
     */
    private YTMItem.YTMItemAction getMixActionFromServer() {
        if (mMixItemAction != null) {
            return mMixItemAction;
        }
        // A one-element array lets the anonymous listener write a result that the enclosing method
        // reads after the latch opens.
        final YTMItem.YTMItemAction[] ytmActionHolder = new YTMItem.YTMItemAction[1];
        String videoId = mMusicItemInfo.ytVideoId;
        if (TextUtils.isEmpty(videoId)) {
            videoId = MusicApiHelper.resolveVideoId(mMusicItemInfo);
        }
        if (TextUtils.isEmpty(videoId)) {
            return null;
        }
        final String finalVideoId = videoId;
        CountDownLatch countDownLatch = new CountDownLatch(1);
        YTMRequest.fetchSongItem(videoId, new YTReqListener() {
            public void onSongLoaded(YTMSongItem ytmSongItem) {
                ytmActionHolder[0] = ytmSongItem.mixAction;
                if (ytmActionHolder[0] == null) {
                    // This second request runs inside the callback and blocks there for up to 10
                    // seconds; the outer 15-second wait leaves room for it.
                    ytmActionHolder[0] = getMixActionFromServer(finalVideoId);
                }
                countDownLatch.countDown();
            }

            @Override
            public void onError(String path, int errorCode, String desc) {
                countDownLatch.countDown();
            }

            @Override
            public void onSuccess(Object data) {
                onSongLoaded((YTMSongItem) data);
            }
        });
        try {
            countDownLatch.await(15, TimeUnit.SECONDS);
        } catch (Exception e) {

        }
        return ytmActionHolder[0];
    }

    /**
     * Asks the server directly for the mix info of a video id, passing true as the last request
     * argument. Returns the song's mixAction, or null on error or after 10 seconds.
     */
    private YTMItem.YTMItemAction getMixActionFromServer(String videoId) {
        final YTMItem.YTMItemAction[] ytmActionHolder = new YTMItem.YTMItemAction[1];
        CountDownLatch countDownLatch = new CountDownLatch(1);
        YTMRequest.requestSongMixInfo(videoId, new YTReqListener() {
            public void onSongLoaded(YTMSongItem ytmSongItem) {
                ytmActionHolder[0] = ytmSongItem.mixAction;
                countDownLatch.countDown();
            }

            @Override
            public void onError(String path, int errorCode, String desc) {
                countDownLatch.countDown();
            }

            @Override
            public void onSuccess(Object data) {
                onSongLoaded((YTMSongItem) data);
            }
        }, true);
        try {
            countDownLatch.await(10, TimeUnit.SECONDS);
        } catch (Exception e) {
        }
        return ytmActionHolder[0];
    }

    /**
     * Fetches one page of mix songs for the track's ytVideoId. A pageData object is always
     * returned, but it holds an empty list and no next page unless the latch opened in time and a
     * page arrived.
     */
    private YTPageData<MusicItemInfo> requestMixSongs(YTPageData.PageInfo pageInfo) {
        List<MusicItemInfo> items = new ArrayList<>();
        YTPageData<MusicItemInfo> pageData = new YTPageData<>();
        pageData.data = items;
        final YTPageData[] pageHolder = new YTPageData[1];
        CountDownLatch countDownLatch = new CountDownLatch(1);
        YTMRequest.requestMixSongs(mMusicItemInfo.ytVideoId, pageInfo, new YTReqListener() {
            public void onPageLoaded(YTPageData ytPageData) {
                pageHolder[0] = ytPageData;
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

        boolean loaded = false;
        try {
            // await returns false on timeout, so a page delivered after 10 seconds is ignored even
            // if pageHolder is filled later.
            loaded = countDownLatch.await(10, TimeUnit.SECONDS);
        } catch (Exception e) {
        }
        if (loaded && pageHolder[0] != null) {
            items.addAll(convert(pageHolder[0].data));
            pageData.nextPageInfo = pageHolder[0].nextPageInfo;
        }
        return pageData;
    }

    @Override
    public YTPageData<MusicItemInfo> loadMixMusicList(YTPageData.PageInfo pageInfo) {
        // A non-null pageInfo means a continuation page, so it is passed straight through without
        // resolving the mix action again.
        if (pageInfo != null) {
            return requestMixSongs(pageInfo);
        }

        YTMItem.YTMItemAction ytmItemAction = getMixActionFromServer();
        if (ytmItemAction == null) {
            SLogger.e("cannot get mix item action, ytVideoId: " + mMusicItemInfo.ytVideoId);
            return null;
        }
        // For the first page, the mix action's playlist id becomes browseId and its params become
        // the request params.
        YTPageData.PageInfo requestPageInfo = new YTPageData.PageInfo();
        requestPageInfo.browseId = ytmItemAction.getPlaylistId();
        requestPageInfo.params = ytmItemAction.getParams();
        return requestMixSongs(requestPageInfo);
    }
}
