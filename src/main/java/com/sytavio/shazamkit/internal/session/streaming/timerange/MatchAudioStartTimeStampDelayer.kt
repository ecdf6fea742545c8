package com.sytavio.shazamkit.internal.session.streaming.timerange

import model.MatchResult
import model.MatchSource
import model.ShazamMatch

/**
 * Rebuilds every match with its timestamp moved forward by delay. Track id, offset, start time and
 * the result metadata are carried over unchanged.
 */
internal class MatchAudioStartTimeStampDelayer : (MatchResult.ShazamMatched, Double) -> MatchResult.ShazamMatched {

    override fun invoke(match: MatchResult.ShazamMatched, delay: Double): MatchResult.ShazamMatched {
        return MatchResult.ShazamMatched(
            matches = match.matches.map { match ->
                ShazamMatch(
                    matchSource = MatchSource(match),
                    trackId = match.trackId,
                    offset = match.offset,
                    startTime = match.startTime,
                    timestamp = match.timestamp.add(delay),
                )
            },
            metadata = match.metadata
        )
    }
}
