/*
 * Fetches a user's stories on demand for the story preview screen. getDataList reads "userId" and
 * starts loadUserStories. It then waits on a one-count latch until either callback counts it down
 * or ten seconds pass, and returns the wrapped list. A missing id, a failed request or a timeout
 * each give null. The bottom bar is set to hide by itself.
 */
package com.torlabex.instagram.ui;

import android.text.TextUtils;

import com.torlabex.download.engine.parse.ins.model.StoryResponse;

import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import instagram.parse.InsRequest;

public class InsLoadAndPreviewStoryActivity extends InsStoryPreviewActivity {

    @Override
    protected boolean isAutoHideBottomBar() {
        return true;
    }

    @Override
    protected List getDataList() {
        // Because this method waits on the latch, it must be called from a thread that is allowed
        // to block.
        String userId = getIntent().getStringExtra("userId");
        if (TextUtils.isEmpty(userId)) {
            return null;
        }

        CountDownLatch countDownLatch = new CountDownLatch(1);
        // A one-element array lets the anonymous callback hand back the result, since captured
        // locals must be effectively final.
        final List[] result = {null};
        InsRequest.loadUserStories(userId, "", new InsRequest.RequestCallback<StoryResponse>() {
            @Override
            public Type getResultType() {
                return StoryResponse.class;
            }

            @Override
            public void onSuccess(String url, StoryResponse response, String content) {
                // The result is stored before countDown, so the latch makes it visible to the
                // waiting thread once await returns.
                result[0] = response.wrapper();
                countDownLatch.countDown();
            }

            @Override
            public void onFailure(String url, int code, String msg) {
                countDownLatch.countDown();
            }
        });

        // Blocks for up to ten seconds until the request finishes
        try {
            // The timeout result of await is ignored, and an interrupt also ends the wait. Either
            // way, the method returns whatever result[0] holds at that moment.
            countDownLatch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
        }
        return result[0];
    }
}
