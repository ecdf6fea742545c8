/*
 * Turns an artwork record into a URL by filling the width, height and format placeholders in its
 * URL template. Height is capped at 800 and width is scaled by the same ratio, so the aspect ratio
 * is kept. Artwork that fails isInvalidArtwork yields null before any substitution happens.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.server.mapper

import com.sytavio.shazamkit.internal.catalog.shazam.server.model.Artwork
import java.net.URL

internal object ArtworkToURLMapper : (Artwork) -> URL? {

    override operator fun invoke(artwork: Artwork): URL? {
        if (isInvalidArtwork(artwork)) return null

        // This cannot fail, because isInvalidArtwork has already rejected a null or blank URL.
        val unformattedURL = requireNotNull(artwork.url)
            //Allow for scaling down images.
        val scaledHeight = artwork.height?.coerceAtMost(MAX_HEIGHT)
        // The ratio shrinks width along with height. For example, height 1600 and width 1200 give
        // a ratio of 0.5, so the result is 800 by 600. A height of 400 gives a ratio of 1, and a
        // missing height also leaves the width unscaled.
        val ratio = artwork.height?.let { height ->
            height.coerceAtMost(MAX_HEIGHT).toFloat() / height
        } ?: 1f

        val scaledWidth = artwork.width?.let { (ratio * it).toInt() }

        // The format token is always set to jpg. The URL constructor throws MalformedURLException
        // if the filled template is not a valid URL.
        return unformattedURL
            .replaceTokenIfPresent(WIDTH_TOKEN, scaledWidth)
            .replaceTokenIfPresent(HEIGHT_TOKEN, scaledHeight)
            .replace(FORMAT_TOKEN, FORMAT)
            .let(::URL)
    }

    /**
     * This throw is not reached from invoke, because isInvalidArtwork returns null first for any
     * token whose dimension is missing.
     */
    private fun String.replaceTokenIfPresent(token: String, newValue: Int?): String = when {
        !contains(token) -> this
        newValue == null -> throw IllegalArgumentException("String contained $token but no replacement was passed")
        else -> replace(token, newValue.toString())
    }

    private fun isInvalidArtwork(artwork: Artwork): Boolean {
        val artworkUrl = artwork.url

        return when {
            artworkUrl.isNullOrBlank() -> true
            artworkUrl.contains(WIDTH_TOKEN) && artwork.width == null -> true
            artworkUrl.contains(HEIGHT_TOKEN) && artwork.height == null -> true
            else -> false
        }
    }

    private const val WIDTH_TOKEN = "{w}"

    private const val HEIGHT_TOKEN = "{h}"

    private const val FORMAT_TOKEN = "{f}"

    private const val FORMAT = "jpg"

    private const val MAX_HEIGHT = 800
}
