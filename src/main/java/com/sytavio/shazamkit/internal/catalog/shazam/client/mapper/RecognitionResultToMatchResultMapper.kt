/*
 * Builds the public MatchResult from a recognition result and the signature that was matched,
 * using the injected Match converter on each entry.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client.mapper

import com.sytavio.shazamkit.internal.catalog.model.Match
import com.sytavio.shazamkit.internal.catalog.model.RecognitionResult
import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.ShazamMatch

internal class RecognitionResultToMatchResultMapper(
    private val mapMatchToMatchedMediaItem: (Match) -> ShazamMatch
    ): (RecognitionResult, Signature) -> MatchResult {
    override fun invoke(recognitionResult: RecognitionResult, matchingSignature: Signature): MatchResult =
        when {
            // A non-empty list gives ShazamMatched with the matches converted in their original
            // order; an empty list gives ShazamNoMatch; both keep the signature.
            recognitionResult.matches.isNotEmpty() -> MatchResult.ShazamMatched(
                matches = recognitionResult.matches.map { mapMatchToMatchedMediaItem(it) },
                signature = matchingSignature
            )
            else -> MatchResult.ShazamNoMatch(signature = matchingSignature)
        }
}
