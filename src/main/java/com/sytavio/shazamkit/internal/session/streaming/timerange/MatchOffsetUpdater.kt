package com.sytavio.shazamkit.internal.session.streaming.timerange

import model.MatchResult
import model.MatchSource
import model.ShazamMatch

/**
 * Every match gets the same offset, narrowed to Float. Track id, start time, timestamp and
 * metadata are carried over.
 */
internal class MatchOffsetUpdater : (MatchResult.ShazamMatched, Double) -> MatchResult.ShazamMatched {
    override fun invoke(match: MatchResult.ShazamMatched, offset: Double): MatchResult.ShazamMatched {
        return MatchResult.ShazamMatched(
            matches = match.matches.map { match ->
                ShazamMatch(
                    matchSource = MatchSource(match),
                    trackId = match.trackId,
                    offset = offset.toFloat(),
                    startTime = match.startTime,
                    timestamp = match.timestamp
                )
            },
            metadata = match.metadata
        )
    }
}
