package com.torlabex.download.engine.util;

import com.torlabex.whatsapp.sticker.base.Framework;

import config.RemoteConfig;

/** The browser's config, read from the remote config's "browser" group. */
public class BrowserConfigManager {
    public static BrowserConfig getConfig() {
        return new BrowserConfig(
                RemoteConfig.getString(Framework.getContext(), "", "browser", "ad_url_patterns"),
                RemoteConfig.getString(Framework.getContext(), "", "browser", "cookie_hosts"));
    }
}
