/*
 * Lists the users who viewed a story, using StoryViewerProvider as the source, normal item rows
 * and grouped display under the story viewers title.
 */
package com.torlabex.instagram.ui;

import app.instagram.fragment.BaseUserListActivity;

import com.torlabex.instagram.provider.IUserContentProvider;
import com.torlabex.instagram.provider.StoryViewerProvider;
import com.torlabex.instagram.R;
import com.torlabex.instagram.ui.adapter.InsUserExpandAdapter;

public class InsStoryViewerActivity extends BaseUserListActivity {
    @Override
    protected IUserContentProvider getProvider() {
        return new StoryViewerProvider();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.story_viewers);
    }

    @Override
    protected InsUserExpandAdapter.ItemType getItemType() {
        return InsUserExpandAdapter.ItemType.NORMAL;
    }

    @Override
    protected boolean isGrouped() {
        return true;
    }
}
