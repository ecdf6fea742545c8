/*
 * Collects artist search results into a list the caller owns, and releases a CountDownLatch once
 * the request ends. Both callbacks count the latch down, so the waiting thread wakes on success
 * and on error alike. A null or empty result adds nothing.
 */
package com.galvalia.music.base.util;

import com.galvalia.music.base.thirdapi.TApiListener;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.ArtistInfo;

import java.util.List;
import java.util.concurrent.CountDownLatch;

class ItemListCollector implements TApiListener<List<ArtistInfo>> {

    final List<ArtistInfo> results;
    final CountDownLatch latch;

    ItemListCollector(List<ArtistInfo> list, CountDownLatch countDownLatch) {
        results = list;
        latch = countDownLatch;
    }

    public void addResults(List<ArtistInfo> sourceList) {
        if (!CollectionUtils.isEmpty(sourceList)) {
            results.addAll(sourceList);
        }
        // Counting down after the add means a thread waiting on a latch of count 1 sees the added
        // items when it wakes.
        latch.countDown();
    }

    @Override
    public void onError(String msg, int responseCode, String errorReason) {
        latch.countDown();
    }

    @Override
    public void onSuccess(List<ArtistInfo> artistInfos) {
        addResults(artistInfos);
    }
}
