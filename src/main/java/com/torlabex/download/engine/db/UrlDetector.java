/*
 * Screens URLs found on web pages and announces the usable ones. preParseUrl drops ignored and
 * very short URLs, records the rest in detectedUrls, then stops on URLs that fail the website
 * check or are flagged as ads. URLs that get through trigger a local broadcast and, when the
 * environment is ready and YouTube rules allow it, a pre-parse through VideoParser. Both sets are
 * static and are never cleared here, so they last as long as the process.
 */
package com.torlabex.download.engine.db;

import android.content.Intent;
import android.text.TextUtils;

import app.engine.LinuxEnvironment;
import parser.VideoParser;
import com.torlabex.download.engine.model.SourceInfo;
import com.torlabex.download.engine.util.DownloadUtils;
import com.torlabex.download.engine.util.BrowserConfigManager;
import com.torlabex.download.engine.util.WebsiteMediaManager;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.logger.SLogger;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashSet;
import java.util.Set;

public abstract class UrlDetector {

    private static Set<String> detectedUrls = new HashSet<>();
    private static Set<String> ignoredUrls = new HashSet<>();

    public static void preParseUrl(String detectedUrl, String websiteUrl) {
        if (isIgnored(detectedUrl)) {
            return;
        }

        // too short url, such as http://xxx/
        if (detectedUrl.endsWith("/") && detectedUrl.length() < 30) {
            return;
        }

        // The URL is recorded before the website and ad checks, so isDetected is also true for
        // URLs those checks reject.
        detectedUrls.add(detectedUrl);

        // The website check applies only when a website URL is given; an empty one skips it.
        if (!TextUtils.isEmpty(websiteUrl) && !WebsiteMediaManager.isValidUrl(detectedUrl, websiteUrl)) {
            return;
        }

        if (BrowserConfigManager.getConfig().isAdUrl(detectedUrl)) {
            SLogger.w("Ignore url, url: " + detectedUrl);
            return;
        }

        // The broadcast is sent whether or not a pre-parse follows, with the detected URL in the
        // "websiteUrl" extra.
        sendDetectBroadcast(detectedUrl);

        if (shouldPreParse(detectedUrl)) {
            // The callback only logs success; this class keeps no parse result.
            VideoParser.parse(Framework.getContext(), detectedUrl, new VideoParser.ParseCallback() {
                @Override
                public void onParseSuccess(String url, SourceInfo sourceInfo) {
                    SLogger.d("Pre parse complete, url: " + url);
                }
            }, true);
        }
    }

    public static void addIgnoredUrl(String ignoredUrl) {
        ignoredUrls.add(ignoredUrl);
    }

    private static boolean shouldPreParse(String detectedUrl) {
        // Nothing is pre-parsed until LinuxEnvironment reports ready.
        if (!LinuxEnvironment.isReady()) {
            return false;
        }

        // YouTube URLs are pre-parsed only when the config enables YouTube downloads.
        if (DownloadUtils.isYoutubeUrl(detectedUrl) && !Framework.getConfig().isYTBDownloadSupport()) {
            return false;
        }

        return true;
    }

    public static boolean isDetected(String url) {
        return detectedUrls.contains(url);
    }

    public static boolean isIgnored(String url) {
        return ignoredUrls.contains(url);
    }

    private static void sendDetectBroadcast(String url) {
        Intent intent = new Intent("com.torlabex.action.detect.support.video.site");
        intent.putExtra("websiteUrl", url);
        LocalBroadcastManager.getInstance(Framework.getContext()).sendBroadcast(intent);
    }
}
