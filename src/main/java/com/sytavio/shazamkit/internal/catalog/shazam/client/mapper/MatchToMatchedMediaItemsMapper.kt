/*
 * Converts a catalog Match into the public ShazamMatch, passing the media item, both skews and the
 * audio start timestamp through unchanged.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client.mapper

import com.sytavio.shazamkit.internal.catalog.model.Match
import com.sytavio.shazamkit.ShazamMatch

internal class MatchToMatchedMediaItemsMapper : (Match) -> ShazamMatch {
    override fun invoke(match: Match): ShazamMatch {
        return ShazamMatch(
            match.mediaItem,
            match.speedSkew,
            match.frequencySkew,
            match.offsetInSeconds?.times(MILLIS_IN_A_SECOND),
            match.audioStartTimestamp
        )
    }

    private companion object {
        /**
         * Multiplier for the offset: 3 seconds becomes 3000 milliseconds, and a null offset stays
         * null.
         */
        const val MILLIS_IN_A_SECOND = 1000L
    }

}
