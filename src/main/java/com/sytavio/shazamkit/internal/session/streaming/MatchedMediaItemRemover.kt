package com.sytavio.shazamkit.internal.session.streaming

import com.sytavio.shazamkit.MediaItem
import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.ShazamMatch

/**
 * Keeps only the last match of a result, stripped of its metadata.
 */
class MatchedMediaItemRemover : (MatchResult.ShazamMatched) -> MatchResult.ShazamMatched {

    override fun invoke(original: MatchResult.ShazamMatched): MatchResult.ShazamMatched {
        // last() throws on an empty list, so callers must pass at least one match.
        val match = original.matches.last()
        // The id, skews, offset and timestamp are kept, but the media item keeps only its id.
        return MatchResult.ShazamMatched(
                listOf(
                        ShazamMatch(
                                MediaItem(match.mediaItem.id),
                                match.speedSkew,
                                match.frequencySkew,
                                match.offset,
                                match.timestamp
                        )
                ),
                original.signature
        )
    }
}
