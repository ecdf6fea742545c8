package com.sytavio.shazamkit.internal.catalog.custom.client

import com.sytavio.shazamkit.MediaItem

/**
 * What a local search found: the media items of the matched catalog entry and where the query
 * lies in it. No media items means no match.
 */
internal data class LocalRecognition(
    val mediaItems: Set<MediaItem>,
    val offsetInSeconds: Double?,
    val speedSkew: Double?,
    val frequencySkew: Double?,
)
