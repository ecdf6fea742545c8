/*
 * Shows the mutual-follow user list by giving BothFollowProvider and its title string to
 * BaseUserListActivity, leaving grouping and item type at the base class's own values.
 */
package com.torlabex.instagram.ui;

import com.torlabex.instagram.provider.BothFollowProvider;
import com.torlabex.instagram.provider.IUserContentProvider;

import app.instagram.fragment.BaseUserListActivity;
import res.Strings;

public class InsBothFollowActivity extends BaseUserListActivity {

    @Override
    protected IUserContentProvider getProvider() {
        return new BothFollowProvider();
    }

    @Override
    protected String getTitleText() {
        return getString(Strings.both_follow_title);
    }
}
