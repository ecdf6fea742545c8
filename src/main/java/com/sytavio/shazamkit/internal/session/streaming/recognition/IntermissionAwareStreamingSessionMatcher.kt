/*
 * Asks the retry matcher for progressive results on the given dispatcher until one is final, then
 * returns that match. The first attempt uses the catalog's minimum query signature duration. Each
 * intermission waits for its reported time, resets the signature producer, and sets the next
 * attempt's duration to its retry value, or back to that minimum.
 */
package com.sytavio.shazamkit.internal.session.streaming.recognition

import com.sytavio.shazamkit.internal.session.streaming.ingestion.SignatureProducer
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import com.sytavio.shazamkit.Catalog
import com.sytavio.shazamkit.MatchResult

internal class IntermissionAwareStreamingSessionMatcher(
    private val catalog: Catalog,
    private val retryMatcher: RetryMatcher,
    private val signatureProducer: SignatureProducer,
    private val dispatcher: CoroutineDispatcher
) : StreamingSessionMatcher {

    override suspend fun collectMatch(): MatchResult {
        var matchResult: MatchResult? = null
        withContext(dispatcher) {
            val initialRetryMs = catalog.minimumQuerySignatureDurationInMs
            var retryMs: Long = initialRetryMs
            do {
                // Checked on every pass, so a cancelled caller gets no further attempt.
                ensureActive()
                val result = retryMatcher.progressiveResult(retryMs)
                when (result) {
                    is ProgressiveRecognitionResult.Intermission -> {
                        // For example, Intermission(2000, null) waits 2000 ms and then retries at
                        // the minimum duration.
                        retryMs = result.retryMs ?: initialRetryMs
                        delay(result.recordingIntermissionMs)
                        signatureProducer.resetSignature()
                    }
                    is ProgressiveRecognitionResult.FinalResult -> {
                        matchResult = result.recognitionResult
                    }
                }
            } while (matchResult == null)
        }
        // The loop only exits once a final result has been stored, so this is never null here.
        return matchResult!!
    }
}
