/*
 * Untyped counterpart of the artist collector, used for album searches. onSuccess casts the result
 * to a raw List and appends it when it is non-empty. Either callback counts the shared latch down
 * so the waiting thread resumes.
 */
package com.galvalia.music.base.util;

import com.galvalia.music.base.thirdapi.TApiListener;
import com.google.android.gms.common.util.CollectionUtils;

import java.util.List;
import java.util.concurrent.CountDownLatch;

class ResultCollector implements TApiListener {

    final List results;
    final CountDownLatch latch;

    ResultCollector(List list, CountDownLatch countDownLatch) {
        results = list;
        latch = countDownLatch;
    }

    public void addResults(List sourceList) {
        if (!CollectionUtils.isEmpty(sourceList)) {
            results.addAll(sourceList);
        }
        latch.countDown();
    }

    @Override
    public void onError(String msg, int responseCode, String errorReason) {
        latch.countDown();
    }

    @Override
    public void onSuccess(Object albumInfos) {
        addResults((List) albumInfos);
    }
}
