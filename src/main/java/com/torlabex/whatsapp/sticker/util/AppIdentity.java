package com.torlabex.whatsapp.sticker.util;

/**
 * The app's identity as configured at start (AppConfigTask).
 */
public class AppIdentity {
    public static String label;
    public static String packageName;
    public static String decodedValue;
}
