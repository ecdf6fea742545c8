/*
 * Shows the least-viewer user list by giving LeastViewerProvider and its title to
 * BaseUserListActivity, with VIEWER items instead of the base item type.
 */
package com.torlabex.instagram.ui;

import com.torlabex.instagram.provider.IUserContentProvider;
import com.torlabex.instagram.provider.LeastViewerProvider;
import com.torlabex.instagram.ui.adapter.InsUserExpandAdapter;

import app.instagram.fragment.BaseUserListActivity;
import res.Strings;

public class InsLeastViewerActivity extends BaseUserListActivity {
    @Override
    protected IUserContentProvider getProvider() {
        return new LeastViewerProvider();
    }

    @Override
    protected String getTitleText() {
        return getString(Strings.least_viewer_title);
    }

    @Override
    protected InsUserExpandAdapter.ItemType getItemType() {
        // Asks the adapter for its VIEWER item layout rather than the NORMAL one.
        return InsUserExpandAdapter.ItemType.VIEWER;
    }
}
