package com.torlabex.whatsapp.sticker.util;

/**
 * Defaults of the remote-config lists, comma-separated package names: none unless the config
 * names some.
 */
public class ConfigDefaults {
    public static final String DEFAULT_PLUGINS = "";
    public static final String DEFAULT_REMOVED_APPS = "";
}
