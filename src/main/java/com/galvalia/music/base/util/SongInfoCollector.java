/*
 * Collects song search results for a thread waiting on a CountDownLatch. Each TSongInfo list is
 * converted to MusicItemInfo entries through MusicApiHelper.toSongItemInfos and appended to the
 * caller's list. Either callback counts the latch down, so the waiter resumes on success and on
 * error.
 */
package com.galvalia.music.base.util;

import com.galvalia.music.base.thirdapi.TApiListener;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.model.TSongInfo;

import java.util.List;
import java.util.concurrent.CountDownLatch;

class SongInfoCollector implements TApiListener<List<TSongInfo>> {

    final List<MusicItemInfo> results;
    final CountDownLatch latch;

    SongInfoCollector(List<MusicItemInfo> list, CountDownLatch countDownLatch) {
        results = list;
        latch = countDownLatch;
    }

    public void addResults(List<TSongInfo> sourceList) {
        // The conversion runs before the emptiness check, so the check looks at the converted
        // items, not the raw input.
        List<MusicItemInfo> sourceItems = MusicApiHelper.toSongItemInfos(sourceList);
        if (!CollectionUtils.isEmpty(sourceItems)) {
            results.addAll(sourceItems);
        }
        latch.countDown();
    }

    @Override
    public void onError(String msg, int responseCode, String errorReason) {
        latch.countDown();
    }

    @Override
    public void onSuccess(List<TSongInfo> songInfos) {
        addResults(songInfos);
    }
}
