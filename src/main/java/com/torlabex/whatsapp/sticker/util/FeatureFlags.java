package com.torlabex.whatsapp.sticker.util;

/**
 * Build-time feature switches read while the application registers its services.
 */
public class FeatureFlags {
    /** The streaming-site module (its service and its start task). */
    public static boolean ytEnabled = true;
}
