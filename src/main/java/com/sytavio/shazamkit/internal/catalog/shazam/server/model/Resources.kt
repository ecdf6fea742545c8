package com.sytavio.shazamkit.internal.catalog.shazam.server.model

import com.google.gson.annotations.SerializedName

internal data class Resources(
    @SerializedName("shazam-songs") val shazamSongs: ShazamSongs?,
    val songs: ResourcesSongs?,
    @SerializedName("music-videos") val musicVideos: ResourcesMusicVideos?,
)

/** Keyed by id; read by ShazamSongsTypeAdapter. */
internal data class ShazamSongs(val shazamSongs: Map<String, ShazamSong>)

/** Keyed by id; read by ResourceSongsTypeAdapter. */
internal data class ResourcesSongs(val songs: Map<String, ResourcesSong>)

/** Keyed by id; read by ResourceMusicVideosTypeAdapter. */
internal data class ResourcesMusicVideos(val resourcesMusicVideos: Map<String, ResourcesMusicVideo>)

internal data class ShazamSong(
    val id: String?,
    val attributes: ShazamSongAttributes?,
    val relationships: ShazamSongRelationships?,
    val meta: ShazamSongMeta?,
)

internal data class ShazamSongAttributes(val name: String?, val artistName: String?, val shazamUrl: String?)

internal data class ShazamSongRelationships(val songs: Relationship?)

internal data class Relationship(val data: List<RelationshipData>?)

internal data class RelationshipData(val id: String)

internal data class ShazamSongMeta(val offsetInSeconds: Double?, val speedSkew: Double?, val frequencySkew: Double?)

internal data class ResourcesSong(
    val id: String?,
    val attributes: ResourcesSongAttributes?,
    val relationships: ResourcesSongRelationships?,
)

internal data class ResourcesSongAttributes(
    val name: String?,
    val artistName: String?,
    val url: String?,
    val artwork: Artwork?,
    val contentRating: String?,
    val genreNames: List<String>?,
    val isrc: String?,
)

internal data class ResourcesSongRelationships(@SerializedName("music-videos") val musicVideos: Relationship?)

internal data class Artwork(val url: String?, val width: Int?, val height: Int?)

internal data class ResourcesMusicVideo(val id: String?, val attributes: ResourcesMusicVideoAttributes?)

internal data class ResourcesMusicVideoAttributes(val url: String?)
