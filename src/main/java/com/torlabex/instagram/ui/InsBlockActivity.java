/*
 * Sets up the shared user-list screen for blocked users. BaseUserListActivity calls these hooks to
 * get the data provider (BlockProvider), the title string, whether to group the list and which
 * item layout type to use.
 */
package com.torlabex.instagram.ui;

import com.torlabex.instagram.provider.BlockProvider;
import com.torlabex.instagram.provider.IUserContentProvider;
import com.torlabex.instagram.ui.adapter.InsUserExpandAdapter;

import app.instagram.fragment.BaseUserListActivity;
import res.Strings;

public class InsBlockActivity extends BaseUserListActivity {
    @Override
    protected IUserContentProvider getProvider() {
        return new BlockProvider();
    }

    @Override
    protected String getTitleText() {
        return getString(Strings.block_title);
    }

    @Override
    protected boolean isGrouped() {
        // Returning true asks the base list for its grouped display.
        return true;
    }

    @Override
    protected InsUserExpandAdapter.ItemType getItemType() {
        // Uses the NORMAL item type, unlike the VIEWER type used by the least-viewer screen.
        return InsUserExpandAdapter.ItemType.NORMAL;
    }
}
