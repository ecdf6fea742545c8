package com.torlabex.instagram.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.torlabex.download.engine.parse.ins.model.Item;
import com.torlabex.download.engine.parse.ins.model.Users;
import com.torlabex.whatsapp.sticker.base.Framework;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import util.DayUtils;

/**
 * The photo-site store: the account's followers, followings, blocked users, story viewers and
 * favourites (one row per user and type, with the day it last changed), and its posts and
 * stories with their viewer counts.
 */
public class InsDBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "instagram.db";
    private static InsDBHelper instance;

    private InsDBHelper(Context context) {
        super(context.getApplicationContext(), DB_NAME, null, 1);
    }

    public static synchronized InsDBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new InsDBHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + InsDbContract.TABLE_USERS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " account_id TEXT, pk INTEGER, user_name TEXT, full_name TEXT, profile_pic_url TEXT,"
                + " user_type INTEGER, is_unfollow INTEGER DEFAULT 0, changed_time INTEGER DEFAULT 0,"
                + " like_count INTEGER DEFAULT 0, comment_count INTEGER DEFAULT 0, viewer_count INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE " + InsDbContract.TABLE_FEEDS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " account_id TEXT, media_id TEXT, is_story INTEGER, data TEXT, viewer_count INTEGER DEFAULT 0,"
                + " taken_at INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static void notifyChanged(Context context) {
        context.getContentResolver().notifyChange(InsDbContract.CONTENT_URI, null);
    }

    /** Users of the account matching the condition (SQL over the users table), newest change first. */
    public static List<Users> queryUsers(Context context, String accountId, String where, int limit) {
        List<Users> result = new ArrayList<>();
        String selection = "account_id=?" + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
        Cursor cursor = getInstance(context).getReadableDatabase().query(InsDbContract.TABLE_USERS, null,
                selection, new String[]{String.valueOf(accountId)}, null, null, "changed_time DESC, _id ASC",
                limit > 0 ? String.valueOf(limit) : null);
        try {
            while (cursor.moveToNext()) {
                Users users = new Users();
                users.setPk(cursor.getLong(cursor.getColumnIndexOrThrow("pk")));
                users.setUsername(cursor.getString(cursor.getColumnIndexOrThrow("user_name")));
                users.setFull_name(cursor.getString(cursor.getColumnIndexOrThrow("full_name")));
                users.setProfile_pic_url(cursor.getString(cursor.getColumnIndexOrThrow("profile_pic_url")));
                users.changedTime = cursor.getLong(cursor.getColumnIndexOrThrow("changed_time"));
                users.totalLikeCount = cursor.getLong(cursor.getColumnIndexOrThrow("like_count"));
                users.totalCommentCount = cursor.getLong(cursor.getColumnIndexOrThrow("comment_count"));
                users.totalViewerCount = cursor.getLong(cursor.getColumnIndexOrThrow("viewer_count"));
                result.add(users);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    public static List<Users> getUsers(Context context, String accountId, int userType) {
        return queryUsers(context, accountId, "user_type=" + userType + " AND is_unfollow=0", 0);
    }

    /** Followers that arrived after the first sync; todayOnly keeps today's. */
    public static List<Users> getGainedFollowers(Context context, String accountId, boolean todayOnly) {
        return queryUsers(context, accountId, "user_type=1 AND is_unfollow=0 AND changed_time"
                + (todayOnly ? "=" + DayUtils.getDay(System.currentTimeMillis()) : ">0"), 0);
    }

    /** Followers that left; todayOnly keeps today's. */
    public static List<Users> getLostFollowers(Context context, String accountId, boolean todayOnly) {
        return queryUsers(context, accountId, "user_type=1 AND is_unfollow=1"
                + (todayOnly ? " AND changed_time=" + DayUtils.getDay(System.currentTimeMillis()) : ""), 0);
    }

    private static Set<Long> pkSet(Context context, String accountId, int userType, String key) {
        Set<Long> set = new HashSet<>();
        for (Users users : getUsers(context, accountId, userType)) {
            if (TextUtils.isEmpty(key) || (users.getUsername() != null && users.getUsername().contains(key))) {
                set.add(users.getPk());
            }
        }
        return set;
    }

    public static Set<Long> getFollowerSet(Context context, String accountId, String key) {
        return pkSet(context, accountId, InsDbContract.TYPE_FOLLOWER, key);
    }

    public static Set<Long> getFollowingSet(Context context, String accountId, String key) {
        return pkSet(context, accountId, InsDbContract.TYPE_FOLLOWING, key);
    }

    /**
     * Stores the current list of one type: new users are stamped with today (0 on the first sync,
     * so they count as neither gained nor lost), users no longer present are marked is_unfollow.
     */
    public static void syncUsers(Context context, String accountId, int userType, List<Users> current) {
        SQLiteDatabase db = getInstance(context).getWritableDatabase();
        long today = DayUtils.getDay(System.currentTimeMillis());
        String[] typeArgs = {accountId, String.valueOf(userType)};
        boolean first;
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + InsDbContract.TABLE_USERS
                + " WHERE account_id=? AND user_type=?", typeArgs);
        try {
            first = !c.moveToFirst() || c.getInt(0) == 0;
        } finally {
            c.close();
        }
        Set<Long> seen = new HashSet<>();
        db.beginTransaction();
        try {
            for (Users users : current) {
                seen.add(users.getPk());
                ContentValues values = userValues(accountId, userType, users);
                String[] args = {accountId, String.valueOf(userType), String.valueOf(users.getPk())};
                Cursor row = db.rawQuery("SELECT is_unfollow FROM " + InsDbContract.TABLE_USERS
                        + " WHERE account_id=? AND user_type=? AND pk=?", args);
                boolean exists = row.moveToFirst();
                boolean wasGone = exists && row.getInt(0) == 1;
                row.close();
                if (!exists || wasGone) {
                    values.put("is_unfollow", 0);
                    values.put("changed_time", first ? 0 : today);
                }
                if (exists) {
                    db.update(InsDbContract.TABLE_USERS, values, "account_id=? AND user_type=? AND pk=?", args);
                } else {
                    db.insert(InsDbContract.TABLE_USERS, null, values);
                }
            }
            for (Users users : getUsers(context, accountId, userType)) {
                if (!seen.contains(users.getPk())) {
                    ContentValues values = new ContentValues();
                    values.put("is_unfollow", 1);
                    values.put("changed_time", today);
                    db.update(InsDbContract.TABLE_USERS, values, "account_id=? AND user_type=? AND pk=?",
                            new String[]{accountId, String.valueOf(userType), String.valueOf(users.getPk())});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyChanged(context);
    }

    private static ContentValues userValues(String accountId, int userType, Users users) {
        ContentValues values = new ContentValues();
        values.put("account_id", accountId);
        values.put("pk", users.getPk());
        values.put("user_name", users.getUsername());
        values.put("full_name", users.getFull_name());
        values.put("profile_pic_url", users.getProfile_pic_url());
        values.put("user_type", userType);
        values.put("like_count", users.totalLikeCount);
        values.put("comment_count", users.totalCommentCount);
        values.put("viewer_count", users.totalViewerCount);
        return values;
    }

    private static boolean exists(int userType, long pk) {
        Cursor c = getInstance(Framework.getContext()).getReadableDatabase().rawQuery("SELECT 1 FROM "
                + InsDbContract.TABLE_USERS + " WHERE user_type=? AND pk=? AND is_unfollow=0",
                new String[]{String.valueOf(userType), String.valueOf(pk)});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    private static void put(Context context, String accountId, int userType, Users users) {
        remove(context, accountId, userType, users);
        users.changedTime = DayUtils.getDay(System.currentTimeMillis());
        ContentValues values = userValues(accountId, userType, users);
        values.put("changed_time", users.changedTime);
        getInstance(context).getWritableDatabase().insert(InsDbContract.TABLE_USERS, null, values);
        notifyChanged(context);
    }

    private static void remove(Context context, String accountId, int userType, Users users) {
        getInstance(context).getWritableDatabase().delete(InsDbContract.TABLE_USERS,
                "account_id=? AND user_type=? AND pk=?",
                new String[]{String.valueOf(accountId), String.valueOf(userType), String.valueOf(users.getPk())});
        notifyChanged(context);
    }

    public static boolean isFavorite(long pk) {
        return exists(InsDbContract.TYPE_FAVORITE, pk);
    }

    public static void addFavorite(Context context, String accountId, Users users) {
        put(context, accountId, InsDbContract.TYPE_FAVORITE, users);
    }

    public static void removeFavorite(Context context, String accountId, Users users) {
        remove(context, accountId, InsDbContract.TYPE_FAVORITE, users);
    }

    /** Whether the user is among the stored followings. */
    public static boolean hasUser(long pk) {
        return exists(InsDbContract.TYPE_FOLLOWING, pk);
    }

    public static void addUser(Context context, String accountId, Users users) {
        put(context, accountId, InsDbContract.TYPE_FOLLOWING, users);
    }

    public static void removeUser(Context context, String accountId, Users users) {
        remove(context, accountId, InsDbContract.TYPE_FOLLOWING, users);
    }

    /** Replaces the account's stored posts or stories. */
    public static void saveFeeds(Context context, String accountId, boolean story, List<InsFeedInfo> feeds) {
        SQLiteDatabase db = getInstance(context).getWritableDatabase();
        Gson gson = new Gson();
        db.beginTransaction();
        try {
            db.delete(InsDbContract.TABLE_FEEDS, "account_id=? AND is_story=?",
                    new String[]{accountId, story ? "1" : "0"});
            for (InsFeedInfo feed : feeds) {
                ContentValues values = new ContentValues();
                values.put("account_id", accountId);
                values.put("media_id", feed.items.id);
                values.put("is_story", story ? 1 : 0);
                values.put("data", gson.toJson(feed.items));
                values.put("viewer_count", feed.viewerCount);
                values.put("taken_at", feed.items.taken_at);
                db.insert(InsDbContract.TABLE_FEEDS, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static List<InsFeedInfo> queryFeeds(Context context, String accountId, String storyOnly) {
        List<InsFeedInfo> result = new ArrayList<>();
        String selection = "account_id=?" + (storyOnly == null ? "" : " AND is_story=?");
        String[] args = storyOnly == null ? new String[]{String.valueOf(accountId)}
                : new String[]{String.valueOf(accountId), storyOnly};
        Cursor cursor = getInstance(context).getReadableDatabase().query(InsDbContract.TABLE_FEEDS,
                new String[]{"data", "viewer_count"}, selection, args, null, null, "taken_at DESC");
        Gson gson = new Gson();
        try {
            while (cursor.moveToNext()) {
                InsFeedInfo info = new InsFeedInfo();
                info.items = gson.fromJson(cursor.getString(0), Item.class);
                info.viewerCount = cursor.getInt(1);
                result.add(info);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /** The account's stored posts and stories. */
    public static List<InsFeedInfo> getFeeds(Context context, String accountId) {
        return queryFeeds(context, accountId, null);
    }

    public static List<InsFeedInfo> getStoryFeeds(Context context, String accountId) {
        return queryFeeds(context, accountId, "1");
    }

    private static int count(SQLiteDatabase db, String where, String... args) {
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + InsDbContract.TABLE_USERS + " WHERE " + where, args);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    private static InsAnaBaseInfo.AnaValue value(SQLiteDatabase db, String accountId, String day, String where) {
        return new InsAnaBaseInfo.AnaValue(count(db, "account_id=? AND " + where, accountId),
                count(db, "account_id=? AND changed_time=? AND " + where, accountId, day));
    }

    /** Gained and lost followers, story viewers and blocked users: totals and the day's part. */
    public static InsAnaBaseInfo getAnaBaseInfo(Context context, String accountId, long time) {
        if (accountId == null) {
            return null;
        }
        SQLiteDatabase db = getInstance(context).getReadableDatabase();
        String day = String.valueOf(DayUtils.getDay(time));
        InsAnaBaseInfo info = new InsAnaBaseInfo();
        info.fansGrainedCount = value(db, accountId, day, "user_type=1 AND is_unfollow=0 AND changed_time>0");
        info.fansLostCount = value(db, accountId, day, "user_type=1 AND is_unfollow=1");
        info.storyViewCount = value(db, accountId, day, "user_type=4 AND is_unfollow=0");
        info.blockCount = value(db, accountId, day, "user_type=3 AND is_unfollow=0");
        return info;
    }

    /** Drops what is stored for the account but its followers, which the next sync compares with. */
    public static void clearData(String accountId) {
        Context context = Framework.getContext();
        SQLiteDatabase db = getInstance(context).getWritableDatabase();
        String[] args = {String.valueOf(accountId)};
        db.delete(InsDbContract.TABLE_USERS, "account_id=? AND user_type<>?",
                new String[]{String.valueOf(accountId), String.valueOf(InsDbContract.TYPE_FOLLOWER)});
        db.delete(InsDbContract.TABLE_FEEDS, "account_id=?", args);
        notifyChanged(context);
    }
}
