/*
 * Supplies BaseUserListActivity with what this list needs: its title string, a new
 * MostViewerProvider on each getProvider call as the source of users, and the VIEWER row type for
 * InsUserExpandAdapter.
 */
package com.torlabex.instagram.ui;

import com.torlabex.instagram.provider.IUserContentProvider;
import com.torlabex.instagram.provider.MostViewerProvider;
import com.torlabex.instagram.ui.adapter.InsUserExpandAdapter;

import app.instagram.fragment.BaseUserListActivity;

public class InsMostViewerActivity extends BaseUserListActivity {
    @Override
    protected String getTitleText() {
        return getString(res.Strings.mostViewerTitle);
    }

    @Override
    protected IUserContentProvider getProvider() {
        return new MostViewerProvider();
    }

    @Override
    protected InsUserExpandAdapter.ItemType getItemType() {
        return InsUserExpandAdapter.ItemType.VIEWER;
    }
}
