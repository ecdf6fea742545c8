package com.sytavio.shazamkit.internal.session.streaming

import api.MatchMetadata
import api.MatchResult
import api.ShazamMatch

/**
 * Keeps only the last match of a result, stripped of its metadata.
 */
class MatchedMediaItemRemover : (MatchResult.ShazamMatched) -> MatchResult.ShazamMatched {

    override fun invoke(original: MatchResult.ShazamMatched): MatchResult.ShazamMatched {
        // last() throws on an empty list, so callers must pass at least one match.
        val match = original.matches.last()
        // The id, skew, offset and duration are kept, but the metadata is replaced by an empty
        // map.
        return MatchResult.ShazamMatched(
                listOf(
                        ShazamMatch(
                                MatchMetadata(emptyMap()),
                                match.shazamId,
                                match.frequencySkew,
                                match.offsetInMs,
                                match.durationInMs
                        )
                ),
                original.signature
        )
    }
}
