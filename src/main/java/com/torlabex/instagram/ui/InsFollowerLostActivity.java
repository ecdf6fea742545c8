/*
 * Shows today's lost followers by giving FollowerLostProvider and its title to
 * BaseUserListActivity, with the grouped display turned on.
 */
package com.torlabex.instagram.ui;

import com.torlabex.instagram.provider.FollowerLostProvider;
import com.torlabex.instagram.provider.IUserContentProvider;

import app.instagram.fragment.BaseUserListActivity;
import res.Strings;

public class InsFollowerLostActivity extends BaseUserListActivity {
    @Override
    protected IUserContentProvider getProvider() {
        return new FollowerLostProvider();
    }

    @Override
    protected String getTitleText() {
        return getString(Strings.follower_lost_title);
    }

    @Override
    protected boolean isGrouped() {
        // Returning true asks the base list to group its entries.
        return true;
    }
}
