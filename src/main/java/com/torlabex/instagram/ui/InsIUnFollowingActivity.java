/*
 * Shows the users the account does not follow back by giving IUnFollowProvider and its title
 * string to BaseUserListActivity.
 */
package com.torlabex.instagram.ui;

import com.torlabex.instagram.provider.IUnFollowProvider;
import com.torlabex.instagram.provider.IUserContentProvider;

import app.instagram.fragment.BaseUserListActivity;
import res.Strings;

public class InsIUnFollowingActivity extends BaseUserListActivity {
    @Override
    protected IUserContentProvider getProvider() {
        return new IUnFollowProvider();
    }

    @Override
    protected String getTitleText() {
        return getString(Strings.i_unfollow_title);
    }
}
