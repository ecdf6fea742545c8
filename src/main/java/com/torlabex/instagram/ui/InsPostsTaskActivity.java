/*
 * Runs InsUserFeedDataActivity unchanged except that shouldRunHomeInit returns true.
 */
package com.torlabex.instagram.ui;

public class InsPostsTaskActivity extends InsUserFeedDataActivity {
    @Override
    protected boolean shouldRunHomeInit() {
        return true;
    }
}
