/*
 * Shows the favorites user list by giving FavoriteProvider and its title string to
 * BaseUserListActivity, which does the loading and display.
 */
package com.torlabex.instagram.ui;

import com.torlabex.instagram.provider.FavoriteProvider;
import com.torlabex.instagram.provider.IUserContentProvider;

import app.instagram.fragment.BaseUserListActivity;
import res.Strings;

public class InsFavoriteActivity extends BaseUserListActivity {
    @Override
    protected IUserContentProvider getProvider() {
        return new FavoriteProvider();
    }

    @Override
    protected String getTitleText() {
        return getString(Strings.favorite_title);
    }
}
