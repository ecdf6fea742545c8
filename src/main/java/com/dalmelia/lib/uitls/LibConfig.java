package com.dalmelia.lib.uitls;

/**
 * Settings of the shared library that the app sets at start (AppConfigTask).
 */
public final class LibConfig {
    /** The app key the library's requests carry; blank in this build. */
    public static String appKey = "";

    private LibConfig() {
    }
}
