package api;

import android.text.TextUtils;

/**
 * Addresses of the sites the app works with, and of the app's own server. The own server's base
 * address is a setting: the system property "app.server.url" or setBaseUrl() points it at a
 * server on this machine (the default, http://localhost:8080/).
 */
public final class ApiUrls {
    private static final String YOUTUBE = "https://www.youtube.com";
    private static final String THUMBNAIL = "https://i.ytimg.com/vi/%s/";

    private static String sBaseUrl = System.getProperty("app.server.url", "http://localhost:8080/");

    private ApiUrls() {
    }

    /** Points the app's own server address at another base, e.g. a test server. */
    public static void setBaseUrl(String baseUrl) {
        sBaseUrl = TextUtils.isEmpty(baseUrl) || baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    // ---- the app's own server ----

    /** The app's own site. */
    public static String getSiteUrl() {
        return sBaseUrl;
    }

    /** The prefix of the own server's data paths. */
    public static String getPathPrefix() {
        return sBaseUrl;
    }

    /** The part of a signed URL before its path; the signature covers the path alone. */
    public static String getAuthKeyBase() {
        return sBaseUrl;
    }

    /** The part of a key1/key2-signed URL before its path; the signature covers the path alone. */
    public static String getKeyBase() {
        return sBaseUrl;
    }

    /** The query that carries the time and hash of a signed URL. */
    public static String getAuthKeyQueryFormat() {
        return "auth_key=%s-0-0-%s";
    }

    /** The signing secret; blank in this build, as the other keys are. */
    public static String getSignKey() {
        return "";
    }

    public static String getSupportUrl() {
        return sBaseUrl + "support";
    }

    public static String getGuideUrl() {
        return sBaseUrl + "guide";
    }

    // ---- the video site ----

    public static String getSiteName() {
        return "YouTube";
    }

    public static String getYoutubeUrl() {
        return YOUTUBE;
    }

    public static String getVideoUrlFormat() {
        return YOUTUBE + "/watch?v=%s";
    }

    /** The music site's page of a song or episode: MusicItemInfo.isMusic knows an item by it. */
    public static String getMusicUrlFormat() {
        return "https://music.youtube.com/watch?v=%s";
    }

    public static String getShortsUrlFormat() {
        return YOUTUBE + "/shorts/%s";
    }

    public static String getYtPlaylistUrl() {
        return YOUTUBE + "/playlist";
    }

    public static String getLoginUrl() {
        return "https://accounts.google.com/ServiceLogin?service=youtube&continue=" + YOUTUBE;
    }

    /** The path of the site's pages that stay in the app. */
    public static String getExcludedPath() {
        return "/shorts/";
    }

    public static String getThumbnailUrlFormat() {
        return THUMBNAIL + "hqdefault.jpg";
    }

    public static String highQualityThumbnailFormat() {
        return THUMBNAIL + "maxresdefault.jpg";
    }

    public static String defaultThumbnailFormat() {
        return THUMBNAIL + "mqdefault.jpg";
    }

    /** Hosts whose pages carry the site's sign-in cookies. */
    public static String primaryHost() {
        return "youtube.com";
    }

    public static String secondaryHost() {
        return "youtu.be";
    }

    public static String tertiaryHost() {
        return "google.com";
    }

    /** The artist shown for a video without a channel. */
    public static String getDefaultArtist() {
        return "YouTube";
    }

    /** The chart artist name that stands for no single artist. */
    public static String getIgnoredArtistName() {
        return "Various Artists";
    }

    /** Text shared with a link: the link, then the app's note. */
    public static String getPrimaryTextFormat() {
        return "%s";
    }

    public static String getSecondaryTextFormat() {
        return "%s";
    }

    // ---- other sites ----

    public static String getPinSiteName() {
        return "Pinterest";
    }

    public static String getInstagramUrl() {
        return "instagram.com";
    }

    public static String getFacebookUrl() {
        return "facebook.com";
    }

    public static String getTwitterUrl() {
        return "twitter.com";
    }

    public static String getTikTokUrl() {
        return "tiktok.com";
    }

    public static String getSearchUrl() {
        return "https://www.google.com/search?q=";
    }

    public static String getLocalSearchUrl() {
        return "https://www.baidu.com/s?wd=";
    }
}
