package config;

import com.torlabex.whatsapp.sticker.base.Framework;

/**
 * Addresses of the photo site. Its base address is a setting: the system property
 * "instagram.host" (default https://www.instagram.com) points it at another server.
 */
public class InstagramUrlConfig {
    public static String getHost() {
        return System.getProperty("instagram.host", "https://www.instagram.com");
    }

    /** The site's home page, the source recorded for its posts. */
    public static String getSourceUrl() {
        return getHost() + "/";
    }

    public static String getLoginUrl() {
        return getHost() + "/accounts/login/";
    }

    /** A path whose links go to the configured-path parser; empty when the config names none. */
    public static String getConfiguredPath() {
        return RemoteConfig.getString(Framework.getContext(), "", "instagram", "configured_path");
    }
}
