/*
 * Narrows a matched result to the candidates whose frequency skew falls in one of their own
 * ranges. Candidates with no ranges, or with no skew value, always pass. If no candidate survives,
 * the injected remover decides the output instead of an empty match being returned.
 */
package com.sytavio.shazamkit.internal.session.streaming.frequencyskew

import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.ShazamMatch
import com.sytavio.shazamkit.internal.extensions.contains

class FrequencySkewedMatchFilter(
    private val removeMatchedMediaItems: (MatchResult.ShazamMatched) -> MatchResult.ShazamMatched
) : (MatchResult.ShazamMatched) -> MatchResult.ShazamMatched {

    override fun invoke(match: MatchResult.ShazamMatched): MatchResult.ShazamMatched {
        if (match.matches.isEmpty()) return match

        val matches = match.matches.filter { candidate ->
            if (candidate.frequencySkewRanges.isEmpty()) {
                true
            } else {
                hasAllowedFrequencySkew(candidate)
            }
        }

        // For example, a single candidate whose skew no range contains leaves this list empty.
        if (matches.isEmpty()) {
            return removeMatchedMediaItems(match)
        }

        return MatchResult.ShazamMatched(
                matches = matches,
                signature = match.signature)
    }

    private fun hasAllowedFrequencySkew(candidate: ShazamMatch): Boolean {
        val skew = candidate.frequencySkew ?: return true
        return candidate.frequencySkewRanges.any { it.contains(skew) }
    }
}
