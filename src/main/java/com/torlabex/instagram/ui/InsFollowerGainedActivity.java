/*
 * Shows today's gained followers by giving FollowerGainedProvider and its title to
 * BaseUserListActivity, with the grouped display turned on.
 */
package com.torlabex.instagram.ui;

import com.torlabex.instagram.provider.FollowerGainedProvider;
import com.torlabex.instagram.provider.IUserContentProvider;

import app.instagram.fragment.BaseUserListActivity;
import res.Strings;

public class InsFollowerGainedActivity extends BaseUserListActivity {
    @Override
    protected IUserContentProvider getProvider() {
        return new FollowerGainedProvider();
    }

    @Override
    protected String getTitleText() {
        return getString(Strings.follower_gained_title);
    }

    @Override
    protected boolean isGrouped() {
        // Returning true asks the base list to group its entries, as the lost-followers screen
        // also does.
        return true;
    }
}
