package com.sytavio.shazamkit.internal.catalog.model

import com.sytavio.shazamkit.MediaItem
import com.sytavio.shazamkit.internal.OffsetTimestamp

internal data class Match(
    val mediaItem: MediaItem,
    val offsetInSeconds: Double?,
    val speedSkew: Double?,
    val frequencySkewInCents: Double?,
    val timestamp: OffsetTimestamp,
) {
    val frequencySkew: Double? get() = frequencySkewInCents
    val audioStartTimestamp: OffsetTimestamp get() = timestamp
}
