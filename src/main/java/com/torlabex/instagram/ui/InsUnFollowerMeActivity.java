/*
 * Lists the users taken from UnFollowerMeProvider under the unfollowers title, with all other
 * behaviour left to the base list screen.
 */
package com.torlabex.instagram.ui;

import app.instagram.fragment.BaseUserListActivity;

import com.torlabex.instagram.provider.IUserContentProvider;
import com.torlabex.instagram.provider.UnFollowerMeProvider;
import com.torlabex.instagram.R;

public class InsUnFollowerMeActivity extends BaseUserListActivity {
    @Override
    protected IUserContentProvider getProvider() {
        return new UnFollowerMeProvider();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.unfollowers);
    }
}
