package com.sytavio.shazamkit

import com.sytavio.shazamkit.internal.OffsetTimestamp
import java.net.URL

/**
 * A matched media item: where in the song the query audio lies ([offset], ms) and when that audio
 * started ([timestamp]).
 */
class ShazamMatch internal constructor(
    val mediaItem: MediaItem,
    val speedSkew: Double?,
    val frequencySkew: Double?,
    val offset: Double?,
    internal val timestamp: OffsetTimestamp?,
) {
    val matchOffset: Double? get() = offset
    val title: String? get() = mediaItem.title
    val artist: String? get() = mediaItem.artist
    val subtitle: String? get() = mediaItem.subtitle
    val isrc: String? get() = mediaItem.isrc
    val shazamID: String? get() = mediaItem.shazamId
    val appleMusicID: String? get() = mediaItem.appleMusicId
    val artworkURL: URL? get() = mediaItem.artworkLink
    val appleMusicURL: URL? get() = mediaItem.appleMusicUrl
    val timeRanges: List<SemiClosedFloatRange> get() = mediaItem.timeRanges
    val frequencySkewRanges: List<SemiClosedFloatRange> get() = mediaItem.frequencySkewRanges
}
