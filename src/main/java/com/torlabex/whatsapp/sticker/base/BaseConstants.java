package com.torlabex.whatsapp.sticker.base;

/**
 * The app's content authorities, other apps' package names and the actions of its screens. A
 * screen's action is "&lt;package&gt;.action.&lt;name&gt;"; the activity that shows the screen
 * declares it in the manifest with the DEFAULT category.
 */
public final class BaseConstants {
    /**
     * The music database provider (com.elrelor.provider.MusicDBProvider): the package name, under
     * which the batch writers (applyBatch(getPackageName())) write, so the lists observing these
     * URIs hear of their rows (the library sync's among them).
     */
    public static final String AUTHORITY = "com.elrelor";
    /** The FileProvider that shares saved files (WAFileProvider). */
    public static final String FILE_PROVIDER_AUTHORITY = "com.elrelor.fileprovider";

    private BaseConstants() {
    }

    public static final class Packages {
        public static final String YOUTUBE = "com.google.android.youtube";
        public static final String YOUTUBE_ALT = "com.google.android.apps.youtube.mango";
        public static final String YT_MUSIC = "com.google.android.apps.youtube.music";
        public static final String SPOTIFY = "com.spotify.music";
        public static final String INSTAGRAM = "com.instagram.android";
        public static final String FACEBOOK = "com.facebook.katana";
        public static final String TWITTER = "com.twitter.android";
        public static final String TELEGRAM = "org.telegram.messenger";
        /** The share target that takes an image without text. */
        public static final String IMAGE_ONLY_APP = INSTAGRAM;

        private Packages() {
        }
    }

    public static final class ShareConfig {
        /** The caption shared beside saved media: none. */
        public static final String SHARE_TEXT = "";

        private ShareConfig() {
        }
    }

    /** Names of the apps whose promotion data the app handles. */
    public @interface PromotionApp {
        String[] ALL = {};
    }

    /** The action of one of this app's screens. */
    private static String action(String name) {
        return getAction(Framework.getContext().getPackageName(), name);
    }

    private static String getAction(String packageName, String name) {
        return packageName + ".action." + name;
    }

    public static String getMainAction() {
        return action("main");
    }

    public static String getDownloadAction() {
        return getDownloadAction(Framework.getContext().getPackageName());
    }

    /** The download screen of the given package (this app or a custom build of it). */
    public static String getDownloadAction(String packageName) {
        return getAction(packageName, "download");
    }

    public static String getWebViewAction() {
        return action("webview");
    }

    public static String getBrowserAction() {
        return action("browser");
    }

    public static String getSearchAction() {
        return action("search");
    }

    public static String getFeedbackAction() {
        return action("feedback");
    }

    public static String getVideoPlayAction() {
        return action("video.play");
    }

    public static String getMusicPlayAction() {
        return action("music.play");
    }

    public static String getVideoAppAction() {
        return action("video.app");
    }

    public static String getVideoAppPlayAction() {
        return action("video.app.play");
    }

    public static String getVideoAppDownloadAction() {
        return action("video.app.download");
    }

    public static String getRingtoneAction() {
        return action("ringtone");
    }

    public static String getWallpaperAction() {
        return action("wallpaper");
    }

    public static String getYTPlaylistAction() {
        return action("yt.playlist");
    }

    public static String getPlaylistAction() {
        return action("playlist");
    }

    public static String getPlaylistImportAction() {
        return action("playlist.import");
    }

    public static String getMineAction() {
        return action("mine");
    }

    public static String getSettingsAction() {
        return action("settings");
    }

    public static String getWifiSettingsAction() {
        return action("settings.wifi");
    }

    public static String getMusicAction() {
        return action("music");
    }

    public static String getAuthorizeAction() {
        return action("authorize");
    }

    public static String getAccountAction() {
        return action("account");
    }

    public static String getManagerAction() {
        return action("download.manager");
    }

    public static String getHomeActionName() {
        return action("home.search");
    }

    public static String getYTMSearchAction() {
        return action("ytm.search");
    }

    public static String getOnlineSearchAction() {
        return action("online.search");
    }

    public static String getLocalSearchAction() {
        return action("local.search");
    }
}
