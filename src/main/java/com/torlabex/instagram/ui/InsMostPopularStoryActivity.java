package com.torlabex.instagram.ui;

import com.torlabex.download.engine.parse.ins.model.InsItemWrapper;
import com.torlabex.instagram.db.InsDBHelper;
import com.torlabex.instagram.db.InsFeedInfo;
import com.torlabex.instagram.ui.adapter.InsPostsAdapter;

import app.instagram.fragment.BasePostsActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InsMostPopularStoryActivity extends BasePostsActivity {
    @Override
    protected String getTitleText() {
        return getString(res.Strings.mostPopularStoryTitle);
    }

    @Override
    protected InsPostsAdapter.InsDataType getItemType() {
        return InsPostsAdapter.InsDataType.STORY_VIEWER;
    }

    /**
     * Sorts stories by viewer count, highest first, then wraps each one with its count for the
     * adapter.
     */
    @Override
    protected List loadPosts(String userId) {
        List<InsFeedInfo> feeds = InsDBHelper.getStoryFeeds(this, userId);
        Collections.sort(feeds, (o1, o2) -> {
            return compareViewerCount(o1, o2);
        });
        List<InsItemWrapper> wrapperList = new ArrayList<>();
        // Example: with 5 feeds the cut-off is (5+1)/2 = 3, so viewed stories at indices 3 and 4
        // are dropped. Stories with zero viewers are kept at any index.
        for (int index = 0; index < feeds.size(); index++) {
            // Viewed stories are kept only in the upper half of the ranking
            if (feeds.get(index).viewerCount > 0 && index >= (feeds.size() + 1) / 2) {
                continue;
            }

            InsItemWrapper wrapper = feeds.get(index).items.wrapper();
            wrapper.viewerCount = feeds.get(index).viewerCount;
            wrapperList.add(wrapper);
        }
        return wrapperList;
    }

    private static int compareViewerCount(InsFeedInfo o1, InsFeedInfo o2) {
        return o2.viewerCount - o1.viewerCount;
    }
}
