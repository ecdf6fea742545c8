package com.galvalia.app.youtube.api.util;

import com.dalmelia.lib.logger.SLogger;

/** Logs the head of an answer that a parser could not read. */
public class ResponseLogger {
    private static final int MAX_LENGTH = 2000;

    public static void log(String tag, String response) {
        String text = response == null ? "null" : response.substring(0, Math.min(MAX_LENGTH, response.length()));
        SLogger.w(tag + ": " + text);
    }
}
