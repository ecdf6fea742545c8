/*
 * Turns a signature into a MatchResult by running the recognition use case under a fresh tag id
 * and translating the outcome. An error becomes ShazamError through the supplied error mapper. An
 * empty match list becomes ShazamNoMatch. Otherwise every match is mapped into ShazamMatched. The
 * original signature is carried into each result.
 */
package com.sytavio.shazamkit.internal.session.fixed

import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.internal.catalog.SessionCreateResult
import com.sytavio.shazamkit.internal.catalog.model.RecognitionError
import com.sytavio.shazamkit.ShazamMatch
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.ShazamKitMatchException
import com.sytavio.shazamkit.internal.catalog.RecognitionUseCase
import com.sytavio.shazamkit.internal.catalog.TagId
import com.sytavio.shazamkit.internal.catalog.model.Match
import com.sytavio.shazamkit.internal.catalog.model.RecognitionResult
import java.util.UUID

internal class RecognitionUseCaseBasedSessionMatcher(
        private val recognitionUseCase: RecognitionUseCase,
        private val mapMatchToMatchedMediaItem: (Match) -> ShazamMatch,
        private val mapRecognitionErrorToShazamKitMatchException: (RecognitionError) -> ShazamKitMatchException
) : SessionMatcher {

    override suspend fun matchSignature(signature: Signature): MatchResult {
        // A new random UUID is made on each call, so two calls with the same signature get
        // distinct tag ids.
        val tagId = TagId(UUID.randomUUID())
        return when (val result = recognitionUseCase.recognize(signature, tagId)) {
            is SessionCreateResult.Error -> MatchResult.ShazamError(
                    mapRecognitionErrorToShazamKitMatchException(result.error),
                    signature
            )
            is SessionCreateResult.Success -> {
                val recognitionResult: RecognitionResult = result.value
                // Zero matches is not treated as an error: no matches yields ShazamNoMatch, and
                // two matches yield a two-item list in the same order.
                if (recognitionResult.matches.isEmpty()) {
                    MatchResult.ShazamNoMatch(signature)
                } else {
                    MatchResult.ShazamMatched(recognitionResult.matches
                            .map { match -> mapMatchToMatchedMediaItem(match) }, signature)
                }
            }
        }
    }
}
