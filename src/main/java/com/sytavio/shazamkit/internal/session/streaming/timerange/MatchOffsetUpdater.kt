/*
 * Produces a copy of a matched result in which each match carries one given offset.
 * TimeRangesBasedTimeline calls it with the event time minus the signature duration.
 */
package com.sytavio.shazamkit.internal.session.streaming.timerange

import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.ShazamMatch

/**
 * Every match gets the same offset. The media item, skews, timestamp and signature are carried
 * over.
 */
internal class MatchOffsetUpdater : (MatchResult.ShazamMatched, Double) -> MatchResult.ShazamMatched {
    override fun invoke(match: MatchResult.ShazamMatched, offset: Double): MatchResult.ShazamMatched {
        // An empty match list gives an empty result that keeps the same signature.
        return MatchResult.ShazamMatched(
            matches = match.matches.map { match ->
                ShazamMatch(
                    mediaItem = match.mediaItem,
                    speedSkew = match.speedSkew,
                    frequencySkew = match.frequencySkew,
                    offset = offset,
                    timestamp = match.timestamp
                )
            },
            signature = match.signature
        )
    }
}
