package com.sytavio.shazamkit

import java.net.URL

/**
 * What the catalog knows of a song. shazamId is the match service's id, appleMusicId the store's.
 */
data class MediaItem(
    val id: String,
    val title: String? = null,
    val artist: String? = null,
    val subtitle: String? = null,
    val shazamUrl: URL? = null,
    val shazamId: String? = null,
    val appleMusicId: String? = null,
    val appleMusicUrl: URL? = null,
    val artworkLink: URL? = null,
    val explicitContent: Boolean? = null,
    val genres: List<String> = emptyList(),
    val videoLink: URL? = null,
    val isrc: String? = null,
    val timeRanges: List<SemiClosedFloatRange> = emptyList(),
    val frequencySkewRanges: List<SemiClosedFloatRange> = emptyList(),
)
