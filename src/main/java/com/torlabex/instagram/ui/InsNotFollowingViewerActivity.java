/*
 * Same setup as the other viewer lists on BaseUserListActivity, but users come from a new
 * NotFollowingViewerProvider on each getProvider call; rows use the VIEWER type of
 * InsUserExpandAdapter under their own title.
 */
package com.torlabex.instagram.ui;

import com.torlabex.instagram.provider.IUserContentProvider;
import com.torlabex.instagram.provider.NotFollowingViewerProvider;
import com.torlabex.instagram.ui.adapter.InsUserExpandAdapter;

import app.instagram.fragment.BaseUserListActivity;

public class InsNotFollowingViewerActivity extends BaseUserListActivity {
    @Override
    protected String getTitleText() {
        return getString(res.Strings.notFollowingViewerTitle);
    }

    @Override
    protected IUserContentProvider getProvider() {
        return new NotFollowingViewerProvider();
    }

    @Override
    protected InsUserExpandAdapter.ItemType getItemType() {
        return InsUserExpandAdapter.ItemType.VIEWER;
    }
}
