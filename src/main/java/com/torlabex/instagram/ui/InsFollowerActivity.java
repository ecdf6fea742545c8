/*
 * Shows the follower list by giving FollowerProvider and its title string to BaseUserListActivity,
 * which loads and displays the users.
 */
package com.torlabex.instagram.ui;

import com.torlabex.instagram.provider.FollowerProvider;
import com.torlabex.instagram.provider.IUserContentProvider;

import app.instagram.fragment.BaseUserListActivity;
import res.Strings;

public class InsFollowerActivity extends BaseUserListActivity {
    @Override
    protected IUserContentProvider getProvider() {
        return new FollowerProvider();
    }

    @Override
    protected String getTitleText() {
        return getString(Strings.follower_title);
    }
}
