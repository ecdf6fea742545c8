/*
 * Builds a RecognitionResult from a server response. Each match id is looked up in the response's
 * resources to find its shazam song, that song's first resolvable linked song and that song's
 * first music video. These are merged into a MediaItem. Matches without an id are dropped, and so
 * are matches whose title or artist ends up blank. Building the artwork URL is delegated to the
 * injected function.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.server.mapper

import com.sytavio.shazamkit.internal.catalog.model.Match as RichMatch
import com.sytavio.shazamkit.internal.catalog.model.RecognitionResult
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.Artwork
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.Match
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.Resources
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.ResourcesSongAttributes
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.ResponseBody
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.ShazamSong
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.MediaItem
import java.net.URL

internal class ResponseBodyToRecognitionResultMapper(
    private val mapArtworkToURL: (Artwork) -> URL?
) : (Signature, ResponseBody) -> RecognitionResult {

    override fun invoke(
        signature: Signature,
        responseBody: ResponseBody
    ): RecognitionResult =
        responseBody.results
            ?.matches
            .orEmpty()
            .mapNotNull { match ->
                buildRichMatch(match, responseBody.resources, signature)
            }
            .filter(::containsMinimumDescriptionForAMatch)
            .let { matches ->
                RecognitionResult(
                    matches,
                    responseBody.results?.retry?.retryInMilliseconds,
                    ((responseBody.results?.retry?.recordingIntermissionInMilliseconds ?: 0L) / MILLIS_IN_A_SECOND).toInt()
                )
            }

    private fun buildRichMatch(
        match: Match,
        resources: Resources?,
        generatedSignature: Signature
    ): RichMatch? {
        // A match without an id returns null here, so mapNotNull drops it.
        val matchId = match.id ?: return null

        // If the id has no entry in resources, every field below falls back to null.
        val shazamSong: ShazamSong? = resources?.shazamSongs?.shazamSongs.orEmpty()[matchId]
        val songs = shazamSong
            ?.relationships
            ?.songs
            ?.data
            .orEmpty()
            .mapNotNull {
                // Song references whose ids are absent from resources are skipped, and only the
                // first resolved song is used.
                resources?.songs?.songs?.get(it.id)
            }
        val songsData = songs.firstOrNull()
        val musicVideoData = songsData
            ?.relationships
            ?.musicVideos
            ?.data
            .orEmpty()
            .mapNotNull {
                resources?.musicVideos?.resourcesMusicVideos?.get(it.id)
            }
            .firstOrNull()
        val songAttributes: ResourcesSongAttributes? = songsData?.attributes
        val shazamAttributes = shazamSong?.attributes
        return RichMatch(
            mediaItem = MediaItem(
                id = matchId,
                title = songAttributes?.name ?: shazamAttributes?.name,
                artist = songAttributes?.artistName ?: shazamAttributes?.artistName,
                subtitle = songAttributes?.artistName ?: shazamAttributes?.artistName,
                shazamUrl = shazamAttributes?.shazamUrl?.let(::URL),
                shazamId = matchId,
                appleMusicId = songsData?.id,
                appleMusicUrl = songsData?.attributes?.url?.let(::URL),
                artworkLink = songAttributes?.artwork?.let { mapArtworkToURL.invoke(it) },
                explicitContent = songAttributes?.isRatingExplicit(),
                genres = songAttributes?.genreNames.orEmpty(),
                videoLink = musicVideoData?.attributes?.url?.let(::URL),
                isrc = songAttributes?.isrc
            ),
            offsetInSeconds = shazamSong?.meta?.offsetInSeconds,
            speedSkew = shazamSong?.meta?.speedSkew,
            frequencySkewInCents = shazamSong?.meta?.frequencySkew,
            timestamp = generatedSignature.timeCreatedInMsUTC
        )
    }

    private fun ResourcesSongAttributes.isRatingExplicit(): Boolean = contentRating == RATING_EXPLICIT

    /**
     * This check runs after the fallbacks, so a name found only in the shazam attributes still
     * counts.
     */
    private fun containsMinimumDescriptionForAMatch(match: RichMatch): Boolean {
        return !match.mediaItem.title.isNullOrBlank()
                && !match.mediaItem.artist.isNullOrBlank()
    }

    private companion object {
        const val RATING_EXPLICIT = "explicit"
        const val MILLIS_IN_A_SECOND = 1000
    }
}
