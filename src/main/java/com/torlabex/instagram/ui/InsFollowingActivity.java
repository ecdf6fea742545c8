/*
 * Shows the following list by giving FollowingProvider and its title string to
 * BaseUserListActivity, which loads and displays the users.
 */
package com.torlabex.instagram.ui;

import com.torlabex.instagram.provider.FollowingProvider;
import com.torlabex.instagram.provider.IUserContentProvider;

import app.instagram.fragment.BaseUserListActivity;
import res.Strings;

public class InsFollowingActivity extends BaseUserListActivity {
    @Override
    protected IUserContentProvider getProvider() {
        return new FollowingProvider();
    }

    @Override
    protected String getTitleText() {
        return getString(Strings.following_title);
    }
}
