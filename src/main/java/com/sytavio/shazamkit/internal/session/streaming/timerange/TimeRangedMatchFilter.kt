/*
 * Keeps the matches whose time ranges hold at the current audio position, plus those that have no
 * ranges. The position is each match's offset plus the signature duration, converted from
 * milliseconds to seconds. When nothing survives, the whole result is passed to the injected
 * removeMatchedMediaItems instead.
 */
package com.sytavio.shazamkit.internal.session.streaming.timerange

import com.sytavio.shazamkit.internal.extensions.contains
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.ShazamMatch

internal class TimeRangedMatchFilter(
    private val removeMatchedMediaItems: (MatchResult.ShazamMatched) -> MatchResult.ShazamMatched
) : (MatchResult.ShazamMatched) -> MatchResult.ShazamMatched {
    override fun invoke(match: MatchResult.ShazamMatched): MatchResult.ShazamMatched {
        // An empty result is returned unchanged, so removeMatchedMediaItems is only reached when
        // every existing match was filtered out.
        if (match.matches.isEmpty()) {
            return match
        }
        val timeRangedResults = match.matches.filter { it.timeRanges.isEmpty() || it.hasTimeRangeValidNow(match.signature) }
        if (timeRangedResults.isEmpty()) {
            return removeMatchedMediaItems.invoke(match)
        }
        return MatchResult.ShazamMatched(timeRangedResults, match.signature)
    }

    private fun ShazamMatch.hasTimeRangeValidNow(signature: Signature) : Boolean {
        // Without an offset there is nothing to check against, so the match is kept.
        val offsetMilliSeconds = offset ?: return true
        // With an offset of 10000 ms and a signature of 3000 ms, the ranges are tested at 13 s.
        return timeRanges.any { timeRange ->
            timeRange.contains((offsetMilliSeconds + signature.durationInMs).millisToSeconds())
        }
    }

    private fun Double.millisToSeconds(): Double = this / 1000
}
