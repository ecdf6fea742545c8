package com.torlabex.instagram.analyzer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.torlabex.download.engine.parse.ins.model.FeedResponse;
import com.torlabex.download.engine.parse.ins.model.Item;
import com.torlabex.download.engine.parse.ins.model.ProfileInfo;
import com.torlabex.download.engine.parse.ins.model.StoryResponse;
import com.torlabex.download.engine.parse.ins.model.User;
import com.torlabex.download.engine.parse.ins.model.Users;
import com.torlabex.instagram.db.InsDBHelper;
import com.torlabex.instagram.db.InsDbContract;
import com.torlabex.instagram.db.InsEventKeys;
import com.torlabex.instagram.db.InsFeedInfo;
import com.torlabex.whatsapp.sticker.base.Framework;

import config.InstagramUrlConfig;
import instagram.parse.InsRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Syncs the logged-in account into the store: its profile, followers, followings, posts, stories
 * and their viewers. Sends "…instagram.syncing" while it runs and "…sync.completed" at the end.
 */
public class InsSyncManager {
    private static final String PREFS = "ins_sync";

    /** A page of users, as the followers, following and viewer lists answer. */
    static class UserPage {
        List<User> users;
        String next_max_id;
    }

    /** The profile stored by the last sync, or null. */
    public static User getUserInfo(String userId) {
        String json = prefs().getString("user_" + userId, null);
        return json == null ? null : new Gson().fromJson(json, User.class);
    }

    public static void startSync(final String userId) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> sync(userId));
        executor.shutdown();
    }

    static void sync(String userId) {
        Context context = Framework.getContext();
        broadcast("com.torlabex.action.instagram.syncing");
        try {
            ProfileInfo profile = fetch(api("users/" + userId + "/info/"), ProfileInfo.class);
            if (profile != null && profile.getUser() != null) {
                prefs().edit().putString("user_" + userId, new Gson().toJson(profile.getUser())).apply();
                broadcast("com.torlabex.action.instagram.syncing");
            }
            List<Users> followers = fetchUsers("friendships/" + userId + "/followers/");
            if (followers != null) {
                InsDBHelper.syncUsers(context, userId, InsDbContract.TYPE_FOLLOWER, followers);
            }
            List<Users> followings = fetchUsers("friendships/" + userId + "/following/");
            if (followings != null) {
                InsDBHelper.syncUsers(context, userId, InsDbContract.TYPE_FOLLOWING, followings);
            }
            FeedResponse feed = fetch(api("feed/user/" + userId + "/?count=12&max_id="), FeedResponse.class);
            if (feed != null && feed.getItems() != null) {
                InsDBHelper.saveFeeds(context, userId, false, toFeeds(feed.getItems()));
            }
            StoryResponse story = fetch(api("feed/user/" + userId + "/story/"), StoryResponse.class);
            if (story != null && story.getReel() != null && story.getReel().getItems() != null) {
                Map<Long, Users> viewers = new LinkedHashMap<>();
                for (Item item : story.getReel().getItems()) {
                    List<Users> list = fetchUsers("media/" + item.id + "/list_reel_media_viewer/");
                    if (list == null) {
                        continue;
                    }
                    item.viewer_count = list.size();
                    for (Users users : list) {
                        Users known = viewers.get(users.getPk());
                        if (known == null) {
                            viewers.put(users.getPk(), users);
                            known = users;
                        }
                        known.totalViewerCount++;
                    }
                }
                InsDBHelper.saveFeeds(context, userId, true, toFeeds(story.getReel().getItems()));
                InsDBHelper.syncUsers(context, userId, InsDbContract.TYPE_STORY_VIEWER, new ArrayList<>(viewers.values()));
            }
        } finally {
            context.getContentResolver().notifyChange(Uri.parse(InsEventKeys.DATA_UPDATED), null);
            broadcast("com.torlabex.action.instagram.sync.completed");
        }
    }

    private static List<InsFeedInfo> toFeeds(List<Item> items) {
        List<InsFeedInfo> feeds = new ArrayList<>();
        for (Item item : items) {
            InsFeedInfo info = new InsFeedInfo();
            info.items = item;
            info.viewerCount = (int) item.viewer_count;
            feeds.add(info);
        }
        return feeds;
    }

    /** All pages of a user list; null when a request fails. */
    private static List<Users> fetchUsers(String path) {
        List<Users> result = new ArrayList<>();
        String maxId = "";
        do {
            String url = api(path) + (path.contains("?") ? "&" : "?") + "max_id=" + Uri.encode(maxId);
            UserPage page = fetch(url, UserPage.class);
            if (page == null) {
                return null;
            }
            if (page.users != null) {
                for (User user : page.users) {
                    result.add(user.toUsers());
                }
            }
            maxId = page.next_max_id;
        } while (maxId != null && !maxId.isEmpty());
        return result;
    }

    private static <T> T fetch(String url, final Class<T> type) {
        final CountDownLatch latch = new CountDownLatch(1);
        final Object[] result = new Object[1];
        InsRequest.requestByUrl(url, new InsRequest.RequestCallback<T>() {
            @Override
            public Type getType() {
                return type;
            }

            @Override
            public void onSuccess(String requestUrl, T response, String content) {
                result[0] = response;
                latch.countDown();
            }

            @Override
            public void onFailure(String requestUrl, int statusCode, String content) {
                latch.countDown();
            }
        });
        try {
            latch.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
        return type.cast(result[0]);
    }

    private static String api(String path) {
        return InstagramUrlConfig.getHost() + "/api/v1/" + path;
    }

    private static void broadcast(String action) {
        LocalBroadcastManager.getInstance(Framework.getContext()).sendBroadcast(new Intent(action));
    }

    private static android.content.SharedPreferences prefs() {
        return Framework.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
