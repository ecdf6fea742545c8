package com.dalmelia.lib.uitls;

import java.nio.charset.StandardCharsets;

/**
 * Reads the app's encoded constants. Their literals are empty in this build, and no decoding is
 * done here: the text is given back as it stands.
 */
public class Decoder {
    public static byte[] decode(String text) {
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
    }
}
