package com.torlabex.download.engine.util;

import android.net.Uri;
import android.text.TextUtils;

import com.torlabex.download.engine.model.MediaFormat;
import com.torlabex.download.engine.model.SourceInfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What was found on the pages the user opened: the parsed media of a page (kept until it
 * expires) and the large images that the browser loaded for a page.
 */
public class WebsiteMediaManager {
    private static final long EXPIRE_MS = 30 * 60 * 1000L;

    private static final Map<String, SourceInfo> detectedInfos = new ConcurrentHashMap<>();
    private static final Map<String, Long> detectedTimes = new ConcurrentHashMap<>();
    private static final Map<String, Set<String>> pageImages = new ConcurrentHashMap<>();
    private static final Map<String, String> pageTitles = new ConcurrentHashMap<>();

    public static void putDetectedVideoInfo(String pageUrl, SourceInfo sourceInfo) {
        if (TextUtils.isEmpty(pageUrl) || sourceInfo == null) {
            return;
        }
        detectedInfos.put(pageUrl, sourceInfo);
        detectedTimes.put(pageUrl, System.currentTimeMillis());
    }

    /**
     * The media parsed from the page, or null when none or when it is older than 30 minutes
     * (stream links expire).
     */
    public static SourceInfo getDetectedVideoInfo(String pageUrl) {
        if (TextUtils.isEmpty(pageUrl)) {
            return null;
        }
        Long time = detectedTimes.get(pageUrl);
        if (time == null || System.currentTimeMillis() - time > EXPIRE_MS) {
            expireCache(pageUrl);
            return null;
        }
        return detectedInfos.get(pageUrl);
    }

    public static void expireCache(String pageUrl) {
        if (TextUtils.isEmpty(pageUrl)) {
            return;
        }
        detectedInfos.remove(pageUrl);
        detectedTimes.remove(pageUrl);
    }

    /**
     * A url found on a page counts when both are web addresses and the url is not the page.
     */
    public static boolean isValidUrl(String pageUrl, String url) {
        if (TextUtils.isEmpty(pageUrl) || TextUtils.isEmpty(url) || pageUrl.equals(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * An image is saved for a page once.
     */
    public static boolean isCanSaveImageUrl(String pageUrl, String imageUrl) {
        if (!isValidUrl(pageUrl, imageUrl)) {
            return false;
        }
        Set<String> images = pageImages.get(pageUrl);
        if (images == null) {
            return true;
        }
        synchronized (images) {
            return !images.contains(imageUrl);
        }
    }

    public static void addImageUrl(String pageUrl, String imageUrl) {
        if (!isValidUrl(pageUrl, imageUrl)) {
            return;
        }
        Set<String> images;
        synchronized (pageImages) {
            images = pageImages.get(pageUrl);
            if (images == null) {
                images = new LinkedHashSet<>();
                pageImages.put(pageUrl, images);
            }
        }
        synchronized (images) {
            images.add(imageUrl);
        }
    }

    /** The title the page gave itself, which its saved images take. */
    public static void putPageTitle(String pageUrl, String title) {
        if (!TextUtils.isEmpty(pageUrl) && !TextUtils.isEmpty(title)) {
            pageTitles.put(pageUrl, title);
        }
    }

    /**
     * The images saved for the page, one media item each, in the order they loaded, under the
     * page's title.
     */
    public static SourceInfo getImageInfo(String pageUrl) {
        SourceInfo sourceInfo = new SourceInfo(pageUrl);
        sourceInfo.title = pageTitles.get(pageUrl);
        Set<String> images = pageImages.get(pageUrl);
        if (images == null) {
            return sourceInfo;
        }
        List<String> urls;
        synchronized (images) {
            urls = new ArrayList<>(images);
        }
        for (String url : urls) {
            SourceInfo.MediaItem item = new SourceInfo.MediaItem();
            item.addMediaFormat(new MediaFormat(1, url));
            item.posterUrl = url;
            sourceInfo.mediaItemList.add(item);
        }
        return sourceInfo;
    }
}
