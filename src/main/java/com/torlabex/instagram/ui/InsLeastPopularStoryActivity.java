/*
 * Lists the least viewed stories for a target. loadPosts reads story feeds from InsDBHelper and
 * sorts them by viewer count, lowest first. It keeps the non-zero entries from the first half and
 * copies each count onto its InsItemWrapper. BasePostsActivity supplies the screen around this,
 * using STORY_VIEWER items and the title given here.
 */
package com.torlabex.instagram.ui;

import com.torlabex.download.engine.parse.ins.model.InsItemWrapper;
import com.torlabex.instagram.db.InsDBHelper;
import com.torlabex.instagram.db.InsFeedInfo;
import com.torlabex.instagram.ui.adapter.InsPostsAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.instagram.fragment.BasePostsActivity;
import res.Strings;

public class InsLeastPopularStoryActivity extends BasePostsActivity {
    @Override
    protected InsPostsAdapter.InsDataType getItemType() {
        return InsPostsAdapter.InsDataType.STORY_VIEWER;
    }

    @Override
    protected List loadPosts(String targetId) {
        List result = new ArrayList();
        List<InsFeedInfo> infoList = InsDBHelper.getStoryFeeds(this, targetId);
        // Sorts in place, so the list returned by getStoryFeeds is reordered.
        Collections.sort(infoList, (o1, o2) -> compareByViewerCount(o1, o2));
        // Keeps the viewed stories from the less viewed half of the sorted list
        for (int i = 0; i < infoList.size(); i++) {
            // For example, five stories keep indices 0 to 2, since (5+1)/2 is 3, and skip any with
            // zero viewers.
            if (infoList.get(i).viewerCount != 0 && i < (infoList.size() + 1) / 2) {
                InsItemWrapper insItemWrapper = infoList.get(i).items.wrapper();
                // The count is copied onto the wrapper so each result item carries its viewer
                // count along with its media.
                insItemWrapper.viewerCount = infoList.get(i).viewerCount;
                result.add(insItemWrapper);
            }
        }
        return result;
    }

    private static int compareByViewerCount(InsFeedInfo info1, InsFeedInfo info2) {
        // Negative when info1 has fewer viewers, which gives ascending order; for example, counts
        // 3 and 7 give -4.
        return info1.viewerCount - info2.viewerCount;
    }

    @Override
    protected String getTitleText() {
        return getString(Strings.least_popular_story_title);
    }
}
