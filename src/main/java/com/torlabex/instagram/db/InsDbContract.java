package com.torlabex.instagram.db;

import android.net.Uri;

/** The photo-site store: its tables, columns and the Uri that changes are notified on. */
public final class InsDbContract {
    public static final Uri CONTENT_URI = Uri.parse("content://com.elrelor.instagram/users");

    public static final String TABLE_USERS = "ins_users";
    public static final String TABLE_FEEDS = "ins_feeds";

    /** user_type values. */
    public static final int TYPE_FOLLOWER = 1;
    public static final int TYPE_FOLLOWING = 2;
    public static final int TYPE_BLOCK = 3;
    public static final int TYPE_STORY_VIEWER = 4;
    public static final int TYPE_FAVORITE = 5;

    private InsDbContract() {
    }
}
