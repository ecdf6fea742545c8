package com.sytavio.shazamkit.internal.catalog.custom.model

import com.sytavio.shazamkit.MediaItem

/**
 * A custom catalog as read from its file: media items and reference signatures, each under an id.
 */
internal data class RawCustomCatalog(
    val idWithMediaItems: List<IdWithMediaItem>,
    val idWithRawSignatures: List<IdWithRawSignature>,
)

internal sealed interface RawCustomCatalogEntry

internal data class IdWithMediaItem(val id: Long, val mediaItem: MediaItem) : RawCustomCatalogEntry

internal data class IdWithRawSignature(val id: Long, val signature: RawSignature) : RawCustomCatalogEntry

internal class RawSignature(val id: Long, val bytes: ByteArray)
