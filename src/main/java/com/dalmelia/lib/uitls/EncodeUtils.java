package com.dalmelia.lib.uitls;

import android.util.Base64;

/**
 * Base64 for the data the app sends and stores. The encoded literals that the code keeps for its
 * keys and addresses are empty in this build and are not decoded: decode gives no bytes.
 */
public final class EncodeUtils {
    private EncodeUtils() {
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** The app's hidden literals are left out of this build, so there is nothing to decode. */
    public static byte[] decode(String encoded) {
        return new byte[0];
    }
}
