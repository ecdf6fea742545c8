/*
 * Keeps two category lists on disk, type 0 categories and type 1 releases, refreshes them in the
 * background when stale or forced, and serves a merged in-memory list led by an "All" entry. Type
 * 0 is refreshed by paging categories from CoverFetcher; type 1 reads a per-country version map
 * and downloads that country's JSON only when the version changed. Every save rewrites the file,
 * then clears the cache and sends a local broadcast so listeners rebuild through getCategories.
 * Reads fall back to a bundled asset for type 0 when its file is empty.
 */
package com.galvalia.music.base.util;

import api.CoverFetcher;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import prefs.PreferenceStore;

import com.galvalia.music.base.thirdapi.TApiListener;
import com.galvalia.music.base.thirdapi.TCategory;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityUtils;
import com.torlabex.whatsapp.sticker.util.UrlSigner;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.FileUtils;
import com.dalmelia.lib.uitls.TaskExecutor;

import config.RegionDefaults;

import model.PagedResult;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.resources.StringIds;

public abstract class SpotifyCategoryHelper {
    /**
     * Read and replaced only under the class lock; null or empty means the next getCategories
     * rebuilds it.
     */
    private static List cachedCategories;

    /**
     * One timestamp key per type, e.g. dataType 1 uses "key_last_update_category_time_new_1".
     */
    private static String categoryTimeKey(int dataType) {
        return "key_last_update_category_time_new_" + dataType;
    }

    private static List filterExcludedCategories(List list) {
        ArrayList kept = new ArrayList();
        for (TCategory tCategory : (List<TCategory>) list) {
            if (!isExcludedCategory(tCategory)) {
                kept.add(tCategory);
            }
        }
        return kept;
    }

    /**
     * Type 1 maps to the releases file; every other value maps to the categories file.
     */
    private static File getCategoryFile(int dataType) {
        if (dataType == 1) {
            return new File(Framework.getContext().getFilesDir(), "sp_categories_releases");
        }
        return new File(Framework.getContext().getFilesDir(), "sp_categories");
    }

    /**
     * The country is lowercased, so type 1 with "US" asks for "spotify_category/releases/us.json"
     * with the auth key added.
     */
    private static String getRemotePath(int dataType, String country) {
        if (dataType == 1) {
            return UrlSigner.addAuthKey(String.format("spotify_category/releases/%s.json", country.toLowerCase()));
        }
        return UrlSigner.addAuthKey(String.format("spotify_category/%s.json", country.toLowerCase()));
    }

    private static String getVersionKey(int dataType) {
        if (dataType == 1) {
            return "spotify_releases_version";
        }
        return "spotify_category_version";
    }

    /**
     * 259200000 ms is 3 days for releases and 864000000 ms is 10 days for categories.
     */
    private static long getUpdateInterval(int dataType) {
        if (dataType == 1) {
            return 259200000;
        }
        return 864000000;
    }

    /**
     * Runs getCategories on the calling thread, which from getCategoriesAsync is a background
     * task, so the listener is called there too.
     */
    private static void deliverCategories(Context context, final TApiListener tApiListener) {
        tApiListener.onSuccess(getCategories(context));
    }

    private static void updateCategoryData(int dataType, boolean force) {
        // A missing timestamp reads as 0 and always counts as stale; releases updated 4 days ago
        // pass the 3-day check.
        if (force || System.currentTimeMillis() - PreferenceStore.getLong(categoryTimeKey(dataType), 0L) >= getUpdateInterval(dataType)) {
            if (dataType == 0) {
                fetchCategoriesFromServer();
                return;
            }
            String requestStringSync = MusicUtils.requestStringSync(UrlSigner.addAuthKey("spotify_category/latest.json"));
            if (TextUtils.isEmpty(requestStringSync)) {
                SLogger.e("cannot obtain spotify category version data");
                return;
            }
            try {
                JSONObject versions = new JSONObject(requestStringSync);
                String currentCountry = ActivityUtils.getCountryCode();
                if (!versions.has(currentCountry)) {
                    currentCountry = RegionDefaults.defaultCountryCode.toLowerCase();
                }
                // The version is read under the country key for type 0 and under the country plus
                // "_releases" otherwise, e.g. "de_releases".
                String version = versions.optString(dataType == 0 ? currentCountry : currentCountry + "_releases");
                if (TextUtils.isEmpty(version)) {
                    // No version for this country, fall back to the default country's data
                    currentCountry = RegionDefaults.defaultCountryCode.toLowerCase();
                }
                String storedVersion = PreferenceStore.getString(getVersionKey(dataType), "");
                // A matching version skips the download and leaves the timestamp as it was, so
                // after the interval each call fetches the version map again until a new version
                // appears.
                if (force || TextUtils.isEmpty(storedVersion) || !storedVersion.equals(version)) {
                    String remotePath = getRemotePath(dataType, currentCountry);
                    String data = MusicUtils.requestStringSync(remotePath);
                    if (TextUtils.isEmpty(data)) {
                        SLogger.e("cannot obtain spotify category data, remotePath: " + remotePath);
                        return;
                    }
                    saveCategories(dataType, (List) new Gson().fromJson(data, new TypeToken<List<TCategory>>() {
                    }.getType()));
                    // Version and time are stored only after the data is saved, so a parse failure
                    // leaves both unchanged and the next call retries.
                    PreferenceStore.putString(getVersionKey(dataType), version);
                    PreferenceStore.putLong(categoryTimeKey(dataType), System.currentTimeMillis());
                    SLogger.d("updated spotify category data, version: " + version);
                }
            } catch (Exception e) {
                SLogger.e("update spotify category data error", e);
            }
        }
    }

    public static void getCategoriesAsync(final Context context, final TApiListener tApiListener) {
        TaskExecutor.execute(new Runnable() {
            public void run() {
                SpotifyCategoryHelper.deliverCategories(context, tApiListener);
            }
        }, true);
    }

    /**
     * Returns the shared cached instance, so callers that change it change the cache. Once built,
     * the list always holds at least the "All" entry, so it is not rebuilt until the cache is
     * cleared. Built under the class lock: each receiver of the change broadcast calls this at once
     * from the io pool, and two builds at once put "All" twice into one list.
     */
    public static synchronized List getCategories(Context context) {
        if (!CollectionUtils.isEmpty(cachedCategories)) {
            return cachedCategories;
        }
        cachedCategories = mergeCategories(context);
        TCategory tCategory = new TCategory();
        tCategory.title = Framework.getContext().getString(StringIds.ALL);
        tCategory.id = RegionDefaults.defaultCategoryId;
        tCategory.artworkUrl = MusicUtils.getCountryImagePath(RegionDefaults.defaultCountryCode.toLowerCase());
        // Inserted at index 0, so "All" always leads the list.
        cachedCategories.add(0, tCategory);
        return cachedCategories;
    }

    /**
     * Releases come first and are not filtered; categories follow with any entry equal to a
     * release removed and excluded ones dropped. A null or empty file makes Gson return null,
     * which the null and empty checks absorb.
     */
    private static List mergeCategories(Context context) {
        List merged = new ArrayList();
        Type type = new TypeToken<List<TCategory>>() {
        }.getType();
        List categories = new Gson().fromJson(readCategoryFile(context, 0), type);
        List releases = new Gson().fromJson(readCategoryFile(context, 1), type);
        if (!CollectionUtils.isEmpty(releases)) {
            if (categories != null) {
                categories.removeAll(releases);
            }
            merged.addAll(releases);
        }
        if (!CollectionUtils.isEmpty(categories)) {
            merged.addAll(filterExcludedCategories(categories));
        }
        return merged;
    }

    /**
     * The cache is cleared (after any build in progress) before broadcasting, so receivers that
     * call getCategories see the new data.
     */
    private static synchronized void notifyCategoryChanged() {
        cachedCategories = null;
        Intent intent = new Intent();
        intent.setAction("com.torlabex.action.category.changed");
        intent.setPackage(Framework.getContext().getPackageName());
        LocalBroadcastManager.getInstance(Framework.getContext()).sendBroadcast(intent);
    }

    /**
     * Only type 0 falls back to the bundled sp_categories asset; an empty releases file is
     * returned as is.
     */
    private static String readCategoryFile(Context context, int dataType) {
        String json = FileUtils.readString(getCategoryFile(dataType));
        if (TextUtils.isEmpty(json)) {
            if (dataType != 1) {
                try {
                    json = FileUtils.streamToString(context.getAssets().open("sp_categories"));
                } catch (Exception e) {
                    SLogger.e("load category from local error", e);
                }
            }
        }
        return json;
    }

    /**
     * Runs the staleness check and any download on a TaskExecutor thread.
     */
    public static void refreshCategories(int dataType, boolean force) {
        TaskExecutor.execute(new Runnable() {
            public void run() {
                SpotifyCategoryHelper.updateCategoryData(dataType, force);
            }
        });
    }

    /**
     * Pages are requested at offsets 0, 20, 40 and 60; the loop stops early on a null page or when
     * hasMore is false, so two pages, the second with hasMore false, give up to 40 items.
     */
    private static void fetchCategoriesFromServer() {
        List categories = new ArrayList();
        int page = 0;
        // Load at most 4 pages of 20 categories
        while (page < 4) {
            PagedResult pagedResult = CoverFetcher.fetchCategoryPage(page * 20, 20);
            if (pagedResult == null) {
                break;
            }
            if (!CollectionUtils.isEmpty(pagedResult.items)) {
                categories.addAll(pagedResult.items);
            }
            if (!pagedResult.hasMore) {
                break;
            }
            page++;
        }
        // Nothing is saved and the timestamp is unchanged when no items arrived, so a failed fetch
        // is retried on the next call.
        if (!CollectionUtils.isEmpty(categories)) {
            saveCategories(0, categories);
            PreferenceStore.putLong(categoryTimeKey(0), System.currentTimeMillis());
            SLogger.d("spotify category updated, size: " + categories.size());
        }
    }

    /**
     * The file is written before notifyCategoryChanged, so receivers that rebuild read the new
     * data.
     */
    private static void saveCategories(int dataType, List list) {
        FileUtils.writeString(getCategoryFile(dataType), new Gson().toJson(list));
        notifyCategoryChanged();
        SLogger.d("update spotify category completed, size: " + list.size() + ", dataType: " + dataType);
    }

    private static boolean isExcludedCategory(TCategory tCategory) {
        // Category ids and titles that are shown elsewhere
        for (String excluded : new String[]{"0JQ5DAt0tbjZptfcdMSKl3", "Made For You", "0JQ5DAqbMKFz6FAsUtgAab", "New Releases", "0JQ5DAudkNjCgYMM0TZXDw", "Charts", "0JQ5DAtOnAEpjOgUKwXyxj", "Discover"}) {
            // Matching is by substring of the id joined with the title, so a title such as "Top
            // Charts" is excluded as well as "Charts".
            if ((tCategory.id + tCategory.title).contains(excluded)) {
                return true;
            }
        }
        return false;
    }
}
