package com.sytavio.shazamkit.internal.catalog.shazam.client.mapper

import com.sytavio.shazamkit.internal.catalog.model.Match
import com.sytavio.shazamkit.internal.catalog.model.RecognitionResult
import matching.MatchResult
import matching.MatchingSignature
import matching.ShazamMatch

internal class RecognitionResultToMatchResultMapper(
    private val mapMatchToMatchedMediaItem: (Match) -> ShazamMatch
    ): (RecognitionResult, MatchingSignature) -> MatchResult {
    /**
     * An empty match list yields ShazamNoMatch; otherwise every match is mapped in order. Both
     * results keep the signature that was matched.
     */
    override fun invoke(recognitionResult: RecognitionResult, matchingSignature: MatchingSignature): MatchResult =
        when {
            recognitionResult.matches.isNotEmpty() -> MatchResult.ShazamMatched(
                matches = recognitionResult.matches.map { mapMatchToMatchedMediaItem(it) },
                originalSignature = matchingSignature
            )
            else -> MatchResult.ShazamNoMatch(originalSignature = matchingSignature)
        }
}
