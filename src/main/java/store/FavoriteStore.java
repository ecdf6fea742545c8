package store;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlabex.browser.db.FavoriteSiteItem;
import com.torlabex.whatsapp.sticker.api.IBrowserService;
import com.torlabex.whatsapp.sticker.base.Framework;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import favorite.RefreshConstants;

/**
 * The browser's saved sites: the home page's favourite tiles (pinned pages), and the bookmarks and
 * history that the bookmark/history list shows. Kept as JSON in a private preferences file; each
 * change is announced through ListenerRegistry (RefreshConstants.FAVORITE_CHANGED for the tiles,
 * StoreEvents.CHANGED for bookmarks and history).
 */
public final class FavoriteStore {
    private static final String PREFS = "browser_store";
    private static final String KEY_FAVORITES = "favorites";
    private static final String KEY_RECENT = "recent";
    private static final int MAX_HISTORY = 200;

    private FavoriteStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void notifyChange(Context context, String key) {
        context.getApplicationContext().getContentResolver().notifyChange(Uri.parse(key), null);
    }

    /** The home page tiles; the first time, the sites that the browser suggests. */
    public static synchronized List<FavoriteSiteItem> loadFavorites(Context context) {
        String json = prefs(context).getString(KEY_FAVORITES, null);
        if (json != null) {
            List<FavoriteSiteItem> items = new Gson().fromJson(json, new TypeToken<List<FavoriteSiteItem>>() { }.getType());
            return items == null ? new ArrayList<>() : items;
        }
        List<FavoriteSiteItem> items = new ArrayList<>();
        IBrowserService service = Framework.getSiteManager();
        if (service != null) {
            for (String url : service.getDefaultSites()) {
                items.add(newItem(url, null));
            }
        }
        return items;
    }

    /** Keeps the tiles in the given order; the app's fixed tiles among them are not stored. */
    public static synchronized void saveOrder(Context context, List<FavoriteSiteItem> items) {
        List<FavoriteSiteItem> sites = new ArrayList<>();
        for (FavoriteSiteItem item : items) {
            if (item.getDefaultIcon() == -1) {
                sites.add(item);
            }
        }
        prefs(context).edit().putString(KEY_FAVORITES, new Gson().toJson(sites)).apply();
    }

    public static void remove(Context context, FavoriteSiteItem site) {
        removePin(context, site.url);
    }

    public static synchronized boolean isPinned(Context context, String url) {
        return !TextUtils.isEmpty(url) && loadFavorites(context).contains(newItem(url, null));
    }

    public static synchronized void addPin(Context context, String url) {
        List<FavoriteSiteItem> items = loadFavorites(context);
        FavoriteSiteItem item = newItem(url, findTitle(context, url));
        if (!items.contains(item)) {
            items.add(item);
            saveOrder(context, items);
            notifyChange(context, RefreshConstants.FAVORITE_CHANGED);
        }
    }

    public static synchronized void removePin(Context context, String url) {
        List<FavoriteSiteItem> items = loadFavorites(context);
        if (items.remove(newItem(url, null))) {
            saveOrder(context, items);
            notifyChange(context, RefreshConstants.FAVORITE_CHANGED);
        }
    }

    /** Bookmarks first, then the history, newest first. */
    public static synchronized List<RecentItem> getStore(Context context) {
        String json = prefs(context).getString(KEY_RECENT, null);
        List<RecentItem> items = json == null ? null
                : new Gson().fromJson(json, new TypeToken<List<RecentItem>>() { }.getType());
        return items == null ? new ArrayList<>() : items;
    }

    public static List<RecentItem> load(Context context) {
        return getStore(context);
    }

    public static synchronized void save(Context context, List<RecentItem> items) {
        prefs(context).edit().putString(KEY_RECENT, new Gson().toJson(items)).apply();
        notifyChange(context, StoreEvents.CHANGED);
    }

    public static boolean isBookmarked(String url) {
        return find(getStore(Framework.getContext()), url, true) != null;
    }

    public static synchronized void addBookmark(Context context, String url, String title) {
        List<RecentItem> items = getStore(context);
        if (find(items, url, true) == null) {
            items.add(0, newRecent(url, title, true));
            save(context, items);
        }
    }

    public static synchronized void removeBookmark(Context context, String url) {
        List<RecentItem> items = getStore(context);
        RecentItem item = find(items, url, true);
        if (item != null) {
            items.remove(item);
            save(context, items);
        }
    }

    /** Records a visited page at the top of the history; an earlier visit of it moves up. */
    public static synchronized void addHistory(Context context, String url, String title) {
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return;
        }
        List<RecentItem> items = getStore(context);
        RecentItem old = find(items, url, false);
        if (old != null) {
            items.remove(old);
        }
        int bookmarks = 0;
        while (bookmarks < items.size() && items.get(bookmarks).bookmark) {
            bookmarks++;
        }
        items.add(bookmarks, newRecent(url, TextUtils.isEmpty(title) && old != null ? old.title : title, false));
        while (items.size() > bookmarks + MAX_HISTORY) {
            items.remove(items.size() - 1);
        }
        save(context, items);
    }

    /** Clears the browsing history; bookmarks stay. */
    public static synchronized void clearHistory(Context context, String url) {
        List<RecentItem> items = getStore(context);
        Iterator<RecentItem> it = items.iterator();
        while (it.hasNext()) {
            if (!it.next().bookmark) {
                it.remove();
            }
        }
        save(context, items);
    }

    private static String findTitle(Context context, String url) {
        for (RecentItem item : getStore(context)) {
            if (url.equals(item.url) && !TextUtils.isEmpty(item.title)) {
                return item.title;
            }
        }
        return null;
    }

    private static RecentItem find(List<RecentItem> items, String url, boolean bookmark) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        for (RecentItem item : items) {
            if (item.bookmark == bookmark && url.equals(item.url)) {
                return item;
            }
        }
        return null;
    }

    private static FavoriteSiteItem newItem(String url, String title) {
        FavoriteSiteItem item = new FavoriteSiteItem();
        item.url = url;
        item.title = TextUtils.isEmpty(title) ? hostOf(url) : title;
        item.addTime = System.currentTimeMillis();
        return item;
    }

    private static RecentItem newRecent(String url, String title, boolean bookmark) {
        RecentItem item = new RecentItem();
        item.url = url;
        item.title = TextUtils.isEmpty(title) ? hostOf(url) : title;
        item.bookmark = bookmark;
        item.visitTime = System.currentTimeMillis();
        return item;
    }

    private static String hostOf(String url) {
        String host = Uri.parse(url.contains("://") ? url : "https://" + url).getHost();
        return host == null ? url : host.startsWith("www.") ? host.substring(4) : host;
    }
}
