/*
 * Static helpers for the download engine. They classify URLs with substring checks and regex
 * patterns, derive host and site labels, and turn free text into search URLs. Other helpers launch
 * the app's play, download, review and notice screens through intents limited to this package.
 * Several launchers first resolve the caller's context and add FLAG_ACTIVITY_NEW_TASK when it is
 * not an Activity, which Android requires for starts from other contexts. File sizes are fetched
 * on the shared ThreadPools executor, stored on each format and announced by local broadcast. The
 * rest format speeds, MIME types and display text and look up finished downloads.
 */
package com.torlabex.download.engine.util;

import res.ChannelIds;
import app.res.ids.CommonStringIds;
import app.res.ids.DrawableIds;

import pattern.PatternProvider;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.MimeTypeMap;

import androidx.core.app.NotificationManagerCompat;

import api.ApiUrls;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import config.RemoteConfig;
import fetcher.FileSizeFetcher;
import image.ImageLoader;
import notification.NotificationInfo;
import notification.NotificationPoster;
import toast.ToastUtils;

import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.db.VideoCacheInfo;
import com.torlabex.download.engine.db.DownloadRecordDao;
import com.torlabex.download.engine.model.DownloadItem;
import com.torlabex.download.engine.model.MediaFormat;
import com.torlabex.download.engine.model.Resolution;
import com.torlabex.download.engine.model.SourceInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.ui.ReviewWhenDownloadActivity;
import com.torlabex.download.engine.ui.WiFiOnlyTipActivity;
import com.torlabex.download.engine.ui.YTNotSupportActivity;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityTracker;
import com.torlabex.whatsapp.sticker.util.ActivityUtils;
import com.torlabex.whatsapp.sticker.util.RawResourcePlayer;
import com.torlabex.whatsapp.sticker.util.ReviewHelper;
import com.torlabex.whatsapp.sticker.util.StringHelper;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.LocaleUtils;
import com.dalmelia.lib.uitls.NetUtil;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.library.base.update.MarketUtils;
import com.dalmelia.library.base.update.OfflineUpgradeActivity;
import com.dalmelia.library.base.update.UpdateConstants;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class UrlValidator {

    public static boolean isSearchUrl(String url) {
        // Empty input is false. Otherwise the check is a substring test, so either search-page
        // prefix anywhere in the URL counts.
        if (TextUtils.isEmpty(url)) {
            return false;
        } else if (url.contains("https://www.google.com/search")) {
            return true;
        } else if (url.contains("https://www.baidu.com")) {
            return true;
        }

        return false;
    }

    public static boolean containsPattern(String url, String pattern) {
        // find() is true if any part of the URL matches, whereas matchesRegex below needs the
        // whole string to match.
        return PatternCache.getCachedPattern(pattern).matcher(url).find();
    }

    public static boolean matchesRegex(String url, String pattern) {
        return PatternCache.getCachedPattern(pattern).matcher(url).matches();
    }

    public static boolean isWebUrl(String url) {
        if (TextUtils.isEmpty(url)) return false;
        String valid = url;
        if (!valid.contains("://")) {
            valid = "http://" + valid;
        }
        return Patterns.WEB_URL.matcher(valid).matches();
    }

    public static boolean isYoutubeShortUrl(String url) {
        // The cheap "you" substring test skips the regex for most URLs.
        if (TextUtils.isEmpty(url) || !url.contains("you")) return false;

        return containsPattern(url, PatternProvider.getShortUrlPattern());
    }

    public static boolean isYoutubeLongUrl(String url) {
        if (TextUtils.isEmpty(url) || !url.contains("you")) return false;

        // URLs that also match the short pattern are excluded, so a URL is classed as at most one
        // of short or long.
        return containsPattern(url, PatternProvider.getLongUrlPattern()) && !isYoutubeShortUrl(url);
    }

    public static boolean isYoutubeUrl(String url) {
        if (TextUtils.isEmpty(url)) return false;

        // Any lowercase "youtube" counts first; otherwise the short and long patterns decide.
        return url.toLowerCase().contains("youtube") || isYoutubeShortUrl(url) || isYoutubeLongUrl(url);
    }

    public static boolean isYoutubeVideoOnly(String url) {
        // The path checks are case-sensitive substrings.
        return isYoutubeUrl(url) && !url.contains("/channel") && !url.contains("/playlist");
    }

    /**
     * Always opens a new task, because the caller's context may not be an Activity. A failed start
     * shows the error toast on the UI thread, since the caller may be on a background thread.
     */
    private static void startDownloadAction(Context context, String url) {
        Intent downloadIntent = new Intent();
        downloadIntent.setAction(BaseConstants.getDownloadAction());
        downloadIntent.putExtra("url", url);
        downloadIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        downloadIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        downloadIntent.addCategory(Intent.CATEGORY_DEFAULT);
        downloadIntent.setPackage(context.getPackageName());
        try {
            context.startActivity(downloadIntent);
        } catch (Exception e) {
            ThreadUtils.runOnUiThread(() -> {
                showErrorToast(context);
            });
        }
    }

    public static void openVideoApp(Context context, String url) {
        Intent i = new Intent();
        i.setAction(BaseConstants.getVideoAppAction());
        i.setPackage(context.getPackageName());
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // url is used only on the fallback path, which opens the download screen when no activity
        // in this package handles the video-app action.
        if (ThreadUtils.canResolveIntent(context, i)) {
            context.startActivity(i);
        } else {
            startDownloadAction(context, url);
        }
    }

    private static void showErrorToast(Context context) {
        ToastUtils.error(context, CommonStringIds.launchFailed).show();
    }

    /**
     * Fetches sizes one format at a time, blocking the calling pool thread. Only formats with no
     * positive size are fetched. A result of zero or less leaves the format unchanged and sends no
     * broadcast, so a later call tries that format again.
     */
    private static void fetchFileSizes(SourceInfo sourceInfo) {
        List<MediaFormat> mediaFormats = sourceInfo.getAllMediaFormat();
        for (int i = 0; i < mediaFormats.size(); i++) {
            MediaFormat mediaFormat = mediaFormats.get(i);
            if (mediaFormat.fileSize > 0) continue;
            DownloadItem di = new DownloadItem(sourceInfo, mediaFormat);
            FileSizeFetcher fileSizeFetcher = FileSizeFetcher.create(Framework.getContext(), di);
            long fileSize = fileSizeFetcher.fetchFileSize();
            if (fileSize > 0) {
                mediaFormat.updateFileSize(fileSize);
                broadcastVideoAttrChanged(mediaFormat.getDownloadUrl(), fileSize);
            }
        }
    }

    public static void showWhatsappChannelNotification(Context context, String content) {
        // The toast and sound are posted to the UI thread, so this method can be called from any
        // thread.
        ThreadUtils.runOnUiThread(() -> {
            showChannelJoinTip();
        });

        NotificationInfo.Builder builder = new NotificationInfo.Builder();
        builder.setChannel("whatsapp_channel", context.getString(CommonStringIds.whatsappChannelName));
        builder.setTitle(context.getString(CommonStringIds.whatsappChannelTitle));
        // Empty content falls back to the app name.
        builder.setContent(TextUtils.isEmpty(content) ? ThreadUtils.getAppName(context) : content);
        builder.importance = NotificationManager.IMPORTANCE_MAX;
        builder.setSmallIcon(DrawableIds.notificationIcon);
        Drawable drawable = ImageLoader.getDrawable(context, StringHelper.getAppIconRes(Framework.getConfig().getAppName()));
        // The app icon drawable must be a BitmapDrawable, or this cast throws.
        builder.setLargeIcon(((BitmapDrawable) drawable).getBitmap());
        NotificationInfo notification = builder.build();
        // The notification uses id 3001, and the delayed task cancels that same id after 2000 ms.
        NotificationPoster.of(notification).show(context, 3001);

        ThreadUtils.postDelayed(() -> {
            cancelNotification(context);
        }, 2000);
    }

    private static void showChannelJoinTip() {
        ToastUtils.info(Framework.getContext(), CommonStringIds.whatsappChannelTitle).show();
        RawResourcePlayer.getInstance().play(Framework.getContext(), ChannelIds.joinTip);
    }

    private static void cancelNotification(Context context) {
        // The id must match the one passed to show() above.
        NotificationManagerCompat.from(context).cancel(3001);
    }

    public static boolean isExternalUrl(String url) {
        if (TextUtils.isEmpty(url)) return false;

        // Empty input is false. Otherwise a URL counts unless it contains a playlist path or the
        // configured excluded path.
        return !url.contains("/playlist") && !url.contains(ApiUrls.getExcludedPath());
    }

    private static void broadcastVideoAttrChanged(String videoUrl, long totalSize) {
        // The broadcast stays inside this process. Receivers read the "url" and "size" extras.
        Intent i = new Intent("com.torlabex.action.video.attr.changed");
        i.putExtra("url", videoUrl);
        i.putExtra("size", totalSize);

        LocalBroadcastManager.getInstance(Framework.getContext())
                .sendBroadcast(i);
    }

    /**
     * Hosts starting with "you" or "m.you" are replaced by a localized site name. A URL that
     * cannot be parsed, including null, returns the input itself, or "" when it is empty.
     */
    public static String getHostName(String url) {
        try {
            URL uri = new URL(url);
            String hostName = uri.getHost();
            if (hostName.startsWith("you") || hostName.startsWith("m.you")) {
                hostName = Framework.getContext().getString(CommonStringIds.youtubeSiteName);
            }
            return hostName;
        } catch (Exception e) {
            return TextUtils.isEmpty(url)? "" : url;
        }
    }

    public static String getSiteName(String url) {
        String hostName = getHostName(url);
        String[] domainArr = hostName.split("\\.");
        if (domainArr != null) {
            if (domainArr.length == 3) {
                return mapSiteName(domainArr[1]);
            } else if (domainArr.length == 2) {
                return mapSiteName(domainArr[0]);
            } else {
                for (String domain : domainArr) {
                    if (domain.equals("www")) continue;
                    if (domain.length() < 4) continue;

                    return mapSiteName(domain);
                }
            }
        }

        return TextUtils.isEmpty(url)? "" : url;
    }

    private static String mapSiteName(String original) {
        // The "youtu" and "pin" labels map to configured site names; others pass through
        // unchanged.
        if ("youtu".equals(original)) {
            return ApiUrls.getSiteName();
        } else if ("pin".equals(original)) {
            return ApiUrls.getPinSiteName();
        } else {
            return original;
        }
    }

    /**
     * Returns "" unless cleanUpAttrs is true. In that case the first letter is upper-cased, so
     * "example" becomes "Example".
     */
    public static String formatSiteNameTitle(String url, boolean cleanUpAttrs) {
        String domain = "";
        String siteName = getSiteName(url);
        if (!TextUtils.isEmpty(siteName)) {
            if (cleanUpAttrs) {
                domain = siteName.substring(0, 1).toUpperCase() + siteName.substring(1);
            }
        }
        return domain;
    }

    public static void openReviewActivity(Context context, DownloadItem downloadItem) {
        // The review screen opens only once the downloaded count reaches the remote threshold. It
        // is also skipped in review mode when download support is off. ReviewHelper makes the
        // final decision to launch.
        if (DownloadManager.getKeyDownloadedCount() < getReviewThreshold()) return;

        if (Framework.getConfig().isReview() && !Framework.getConfig().isYTBDownloadSupport()) {
            return;
        }

        Intent intent = new Intent(context, ReviewWhenDownloadActivity.class);
        intent.putExtra("downloadItem", downloadItem);
        ReviewHelper.launchIntentIfAllowed(context, intent);
    }

    /**
     * Tries the patterns in order and uses capture group 1 of the first match. That group is cut
     * at the first "&" and then at the first "?". For example, "abc123&t=5" gives "abc123".
     * Returns "" when no pattern matches, and each pattern must define group 1.
     */
    public static String extractSourceId(String url) {
        for (String pattern : PatternProvider.getSourceIdPatterns()) {
            Pattern p = PatternCache.getCachedPattern(pattern);
            Matcher matcher = p.matcher(url);
            if (matcher.find()) {
                String result = matcher.group(1);
                if (result.contains("&")) {
                    return stripQuery(result.substring(0, result.indexOf("&")));
                } else {
                    return stripQuery(result);
                }
            }
        }

        return "";
    }

    private static String stripQuery(String result) {
        if (TextUtils.isEmpty(result)) return "";

        return result.contains("?")? result.substring(0, result.indexOf("?")) : result;
    }

    public static void fetchFileSizesAsync(SourceInfo sourceInfo) {
        // Returns at once; the fetch runs on the shared pool.
        ThreadPools.executor.execute(() -> {
            UrlValidator.fetchFileSizes(sourceInfo);
        });
    }

    public static void openYtNotSupport(Context context) {
        UrlValidator.openYtNotSupportActivity(context, null);
    }

    public static void openYtNotSupportActivity(Context context, String url) {
        Context c = ActivityUtils.resolveContext(context);
        // The intent is built with the caller's context but started from the resolved one.
        // NEW_TASK is added only when the resolved context is not an Activity.
        Intent intent = new Intent(context, YTNotSupportActivity.class);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // 当c不是activity时，需要增加new_task标志
        if (!(c instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        c.startActivity(intent);
    }

    /**
     * Uses the first start marker and the first end marker after it, then trims. For example, ("a[
     * b ]c", "[", "]") gives "b". Returns null if either marker is missing.
     */
    public static String substringBetween(String input, String startMarker, String endMarker) {
        int startIndex = input.indexOf(startMarker);
        if (startIndex == -1) return null;

        String inputAfterStart = input.substring(startIndex + startMarker.length());
        int endIndex = inputAfterStart.indexOf(endMarker);
        if (endIndex == -1) return null;

        return inputAfterStart.substring(0, endIndex).trim();
    }

    public static boolean isVideoAppInstalled() {
        Intent i = new Intent();
        i.setAction(BaseConstants.getVideoAppPlayAction());
        i.setPackage(Framework.getContext().getPackageName());
        // True only if an activity in this package handles the video-app play action.
        return ThreadUtils.canResolveIntent(Framework.getContext(), i);
    }

    public static void openMusicPlayer(Context context, MusicItemInfo musicItemInfo) {
        openMusicPlayerWithBundle(context, musicItemInfo, null);
    }

    /**
     * The gates run in order and each can end the call early. A null item falls back to the
     * current item, and null there returns. Then come a required offline upgrade, a forced update,
     * and the Wi-Fi-only tip. Only after all of them pass is a picture-in-picture screen closed
     * and the player launched.
     */
    public static void openMusicPlayerWithBundle(Context context, MusicItemInfo musicItemInfo, Bundle bundle) {
        if (musicItemInfo == null) {
            musicItemInfo = MediaPlayer.getInstance().getCurrentItem();
        }

        if (musicItemInfo == null) return;

        // This runs before any gate, so it applies even when a gate stops the launch.
        PlaybackHelper.getInstance().setActive(false);

        Context activityContext = ActivityUtils.resolveContext(context);

        if (MarketUtils.needsOfflineUpgrade(activityContext)) {
            Intent intent = new Intent(activityContext, OfflineUpgradeActivity.class);
            if (!(activityContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            activityContext.startActivity(intent);
            return;
        }
        if (MarketUtils.hasNewVersion(activityContext) && MarketUtils.isForceUpdate(activityContext)) {
            MarketUtils.showUpdate(activityContext, true);
            return;
        }

        if (AutoPlaySettings.isWifiOnly()) {
            // The Wi-Fi tip applies only to items that are neither local files nor from another
            // app, and only when Wi-Fi is not connected.
            if (!NetUtil.isWifiConnected(context) && !musicItemInfo.isLocalFile() && !musicItemInfo.fromOuterApp) {
                Intent intent = new Intent(context, WiFiOnlyTipActivity.class);
                intent.addCategory(Intent.CATEGORY_DEFAULT);

                // 当c不是activity时，需要增加new_task标志
                if (!(activityContext instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                activityContext.startActivity(intent);
                return;
            }
        }

        if (context == null) return;

        // 关闭画中画activity
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        // A top activity in picture-in-picture mode is finished and the player's PiP flag cleared
        // before the new player screen starts.
        if (activity != null && activity.isInPictureInPictureMode()) {
            activity.finish();
            MediaPlayer.getInstance().setPipMode(false);
            SLogger.d("finish PIP activity, name: " + activity.getClass().getName());
        }

        Context c = ActivityUtils.resolveContext(context);
        Intent startIntent = new Intent();
        String action = UrlValidator.getPlayAction(musicItemInfo);
        startIntent.setAction(action);
        startIntent.putExtra("musicInfo", musicItemInfo);
        if (bundle != null) {
            // Extras from the bundle are added after "musicInfo", so a bundle key with that name
            // replaces the item.
            startIntent.putExtras(bundle);
        }
        startIntent.setPackage(context.getPackageName());
        startIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // 当c不是activity时，需要增加new_task标志
        if (!(c instanceof Activity)) {
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
        }
        c.startActivity(startIntent);
    }

    public static boolean isSupported(Context context) {
        return true;
    }

    public static String buildSearchUrl(Context context, String query) {
        try {
            // Chinese locales use the local search URL. The query is UTF-8 form-encoded, so "a b"
            // becomes "a+b", and a null query appends nothing. UTF-8 is always supported in Java,
            // so the null return is not reached.
            String searchEngine = LocaleUtils.isChineseLanguage(context) ?
                    ApiUrls.getLocalSearchUrl() : ApiUrls.getSearchUrl();
            return searchEngine + (query != null ? URLEncoder.encode(query, "UTF-8") : "");
        } catch (UnsupportedEncodingException e) {
        }
        return null;
    }

    public static String normalizeUrl(Context context, String originUrl) {

        if (TextUtils.isEmpty(originUrl)) {
            return null;
        } else if ("about:blank".equals(originUrl)) {
            return originUrl;
        } else if (!isWebUrl(originUrl)) {
            originUrl = buildSearchUrl(context, originUrl);
        } else if (!originUrl.contains("://")){
            originUrl = "https://" + originUrl;
        }
        return originUrl;
    }

    public static String buildCookieHeader(String url) {
        String cookie = CookieUtils.getCookie(url);
        // Returns null when there is no cookie; otherwise the header has no space after the colon.
        return TextUtils.isEmpty(cookie) ? null : "Cookie:" + cookie;
    }

    public static Bitmap createDrawableBitmap() {
        Drawable drawable = ImageLoader.getDrawable(Framework.getContext(), DrawableIds.placeholder);
        // Sized to the placeholder's intrinsic size, which must be positive or createBitmap
        // throws. RGB_565 keeps no alpha, so transparent areas are not preserved.
        Bitmap bmp = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.RGB_565
        );

        // Draw the drawable onto the canvas
        Canvas canvas = new Canvas(bmp);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bmp;
    }

    private static Intent buildDownloadIntent(
            Context context,
            String topAction,
            String url,
            boolean forceDownload) {
        Intent intent = new Intent();
        intent.setAction(topAction);
        // fromOtherApp is true when the action does not start with this package's name.
        intent.putExtra("fromOtherApp", !topAction.startsWith(context.getPackageName()));
        intent.putExtra("url", url);
        intent.putExtra("forceDownload", forceDownload);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // 当context不是activity时，需要增加new_task标志
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static void startDownload(Context context, String url) {
        // Whether the download is forced comes from the app config.
        boolean forceDownload = Framework.getConfig().autoEnableYTBDownloadSupport();
        startVideoAppDownload(context, url, forceDownload);
    }

    public static void startVideoAppDownload(Context context, String url, boolean forceDownload) {
        String topAction = BaseConstants.getVideoAppDownloadAction();
        context = ActivityUtils.resolveContext(context);
        try {
            Intent intent = buildDownloadIntent(context, topAction, url, forceDownload);
            intent.setPackage(Framework.getContext().getPackageName());
            context.startActivity(intent);
        } catch (Throwable e) {
            SLogger.eu("cannot download by VideoApp", "action", topAction);
        }
    }

    /**
     * Uses decimal units. For example, 1,500,000 gives "1.50 Mb/s", while 999,999 gives "999 Kb/s"
     * because integer division truncates. String.format uses the default locale, so the decimal
     * mark can be a comma.
     */
    public static String formatSpeed(long speed) {
        if (speed >= 1000000) {
            float speedMb = speed / (1000.0f * 1000);
            return String.format("%.2f %s", speedMb, "Mb/s");
        } else {
            long speedKb = speed / 1000;
            return String.format("%d %s", speedKb, "Kb/s");
        }
    }

    public static String getSourceName(DownloadItem downloadItem) {
        // URLs that isYoutubeUrl accepts get a fixed label; all others use getSiteName.
        if (isYoutubeUrl(downloadItem.sourceWebSite)) {
            return "GalvaLia";
        }
        return getSiteName(downloadItem.sourceWebSite);
    }

    public static String getMimeType(String url) {
        // 根据文件扩展名判断
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
        // 根据格式判断
        if (url.contains("format=jpg") || url.contains("format=jpeg") || url.contains("format=png") || url.contains("format=webp")) {
            if (url.contains("format=jpg") || url.contains("format=jpeg")) {
                type = "image/jpeg";
            } else if (url.contains("format=png")) {
                type = "image/png";
            } else {
                type = "image/webp";
            }
        }
        return type;
    }

    /**
     * Null items and related music videos use the video action, and music items use the music
     * action. Online video-site items use the video-app action only when that app resolves and the
     * config allows it. Everything else uses the video action.
     */
    public static String getPlayAction(MusicItemInfo playInfo) {
        if (playInfo == null) {
            return BaseConstants.getVideoPlayAction();
        }

        if (playInfo.isRelateMusicVideo) {
            return BaseConstants.getVideoPlayAction();
        }

        String action = BaseConstants.getVideoPlayAction();
        if (playInfo.isMusic()) {
            action = BaseConstants.getMusicPlayAction();
        } else if (playInfo.isYoutubeSite() && !playInfo.isLocalFile()) {
            if (isVideoAppInstalled()) {
                if (!Framework.getConfig().isFakeStatus() ||
                        Framework.getConfig().isYTPlayModeWhenFakeStatus() || Framework.getConfig().canShowRelatedYTVideo()) {
                    action = BaseConstants.getVideoAppPlayAction();
                }
            }
        }

        return action;
    }

    private static int getReviewThreshold() {
        return RemoteConfig.getInt(Framework.getContext(), 0, UpdateConstants.CONFIG_GROUP, "review_threshold");
    }

    public static List getDownloadedVideos(String sourceWebsiteUrl) {
        List<VideoCacheInfo> cacheInfos = new ArrayList<>();
        // Only records marked as downloaded become cache entries. The result is an empty list
        // rather than null when none match.
        List<DownloadItem> downloadedItems = DownloadRecordDao.queryBySourceUrl(Framework.getContext(), sourceWebsiteUrl);
        if (downloadedItems != null && downloadedItems.size() > 0) {
            for (DownloadItem downloadItem : downloadedItems) {
                if (downloadItem.hasDownloaded()) {
                    VideoCacheInfo cacheInfo = new VideoCacheInfo();
                    cacheInfo.sourceWebsiteUrl = sourceWebsiteUrl;
                    cacheInfo.resolution = downloadItem.getResolution().getIntValue();
                    cacheInfo.playUrl = downloadItem.getDownloadUrl();
                    cacheInfos.add(cacheInfo);
                }
            }
        }

        return cacheInfos;
    }

    public static String formatPrimaryText(String url) {
        return String.format(ApiUrls.getPrimaryTextFormat(), url);
    }

    public static String formatPrimaryTextAlt(String dataStr) {
        return String.format(ApiUrls.getPrimaryTextFormat(), dataStr);
    }

    public static String formatSecondaryText(String onlineVideoStr) {
        return String.format(ApiUrls.getSecondaryTextFormat(), onlineVideoStr);
    }

    /**
     * A source counts as local only when its URL is an absolute file path.
     */
    public static boolean isLocalSource(SourceInfo sourceInfo, Resolution resolution) {
        if (sourceInfo == null) return false;
        // Is Local Cache Video?
        if (sourceInfo.sourceWebsiteUrl.startsWith("/")) {
            return true;
        }
        return false;
    }

    public static boolean hasLocalOrCachedVideo(String sourceUrl) {
        if (TextUtils.isEmpty(sourceUrl)) return false;
        // An absolute path counts without a lookup; otherwise the source needs at least one
        // finished download on record.
        if (sourceUrl.startsWith("/")) {
            return true;
        }

        List<VideoCacheInfo> cacheInfos = getDownloadedVideos(sourceUrl);
        if (cacheInfos.size() > 0) {
            return true;
        }

        return false;
    }
}
