package com.dalmelia.lib.uitls;

import android.content.Context;
import android.os.Build;

/**
 * Whether the device looks like an emulator or a test build, where the app shows its plain
 * features only.
 */
public class DeviceCheckUtils {
    public static boolean isFlagged(Context context) {
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        return fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || String.valueOf(Build.TAGS).contains("test-keys");
    }
}
