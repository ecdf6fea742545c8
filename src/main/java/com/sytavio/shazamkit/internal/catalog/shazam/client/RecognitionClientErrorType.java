/*
 * Enumerates the error kinds of a recognition client, and exposes them as a Kotlin EnumEntries
 * list built once from values().
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum RecognitionClientErrorType {
    UNAUTHORIZED,
    SERVER_ERROR,
    LOCAL_RECOGNITION_ERROR,
    UNKNOWN,
    INVALID_SIGNATURE,
    INVALID_SIGNATURE_DURATION;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
