package com.sytavio.shazamkit.internal.session.streaming.timerange

import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.ShazamMatch

/**
 * Rebuilds every match with its timestamp moved forward by delay. The media item, skews, offset and
 * the result's signature are carried over unchanged.
 */
internal class MatchAudioStartTimeStampDelayer : (MatchResult.ShazamMatched, Double) -> MatchResult.ShazamMatched {

    override fun invoke(match: MatchResult.ShazamMatched, delay: Double): MatchResult.ShazamMatched {
        return MatchResult.ShazamMatched(
            matches = match.matches.map { match ->
                ShazamMatch(
                    mediaItem = match.mediaItem,
                    speedSkew = match.speedSkew,
                    frequencySkew = match.frequencySkew,
                    offset = match.offset,
                    timestamp = match.timestamp?.add(delay),
                )
            },
            signature = match.signature
        )
    }
}
