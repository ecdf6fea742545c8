/*
 * Recognizes streamed audio by sending signatures of growing length to the recognition use case
 * under a single tag id until a response settles the outcome. progressiveResult runs
 * recognizeProgressively, which alternates between the signature generator and the recognition use
 * case and asks canRetryWaitingAtLeast and shouldTryAgain whether to wait for more audio. The last
 * response is then either mapped by the injected functions into a final MatchResult or, when the
 * service asks for a recording pause, returned as an intermission with its retry delay.
 */
package com.sytavio.shazamkit.internal.session.streaming.recognition

import com.sytavio.shazamkit.ShazamKitMatchException
import com.sytavio.shazamkit.internal.catalog.RecognitionUseCase
import com.sytavio.shazamkit.internal.catalog.TagId
import com.sytavio.shazamkit.internal.catalog.TagIdGenerator
import com.sytavio.shazamkit.internal.catalog.model.RecognitionError
import com.sytavio.shazamkit.internal.catalog.model.RecognitionResult
import com.sytavio.shazamkit.internal.log.ShazamKitLogger
import com.sytavio.shazamkit.internal.session.streaming.StreamingSignatureGenerator
import com.sytavio.shazamkit.Catalog
import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.internal.catalog.SessionCreateResult
import com.sytavio.shazamkit.Signature

internal class ShazamServiceBasedRetryMatcher(
    private val signatureGenerator: StreamingSignatureGenerator,
    private val recognitionUseCase: RecognitionUseCase,
    private val mapResponseToMatchResult: (RecognitionResult, Signature) -> MatchResult,
    private val mapRecognitionErrorToShazamKitMatchException: (RecognitionError) -> ShazamKitMatchException,
    private val tagIdGenerator: TagIdGenerator,
    private val catalog: Catalog,
) : RetryMatcher {

    override suspend fun progressiveResult(durationMs: Long): ProgressiveRecognitionResult {
        // One tag id is generated per call and shared by every request of the retry loop.
        val tagId = tagIdGenerator.generate()
        val (query, signature) = recognizeProgressively(durationMs, tagId)

        return when (query) {
            is SessionCreateResult.Error -> {
                val result = MatchResult.ShazamError(
                    mapRecognitionErrorToShazamKitMatchException(query.error),
                    signature,
                )
                logFinalResult(result)
                ProgressiveRecognitionResult.FinalResult(result)
            }
            is SessionCreateResult.Success -> {
                val result = query.value
                val intermissionInSeconds = result.recordingIntermissionInSeconds
                // Zero means no pause is requested, so the response is final; any other value,
                // such as 5, becomes an Intermission of 5000 ms carrying the service's retryMs.
                if (intermissionInSeconds == 0) {
                    val recognitionResult = mapResponseToMatchResult(result, signature)
                    logFinalResult(recognitionResult)
                    ProgressiveRecognitionResult.FinalResult(recognitionResult)
                } else {
                    val intermissionInMS = intermissionInSeconds.toLong() * MILLIS_IN_A_SECOND
                    ShazamKitLogger.lazyLog { "Recognition paused for ${intermissionInMS}ms." }
                    ProgressiveRecognitionResult.Intermission(
                        intermissionInMS,
                        result.retryMs,
                    )
                }
            }
        }
    }

    /**
     * Returns the last response together with the signature it was sent with, so callers can
     * attach that signature to the result.
     */
    private suspend fun recognizeProgressively(durationGoalMs: Long, tagId: TagId): Pair<SessionCreateResult<RecognitionResult, RecognitionError>, Signature> {
        var attemptDurationGoal = durationGoalMs
        ShazamKitLogger.lazyLog { "Waiting for at least ${attemptDurationGoal}ms of audio." }
        var signature = signatureGenerator.generateSignatureWithAtLeastDurationMs(attemptDurationGoal)

        while (true) {
            ShazamKitLogger.lazyLog { "Request with a signature of ${signature.durationInMs}ms." }
            val response = recognitionUseCase.recognize(signature, tagId)
            // On success the next goal is the service's retryMs, so a retryMs of 6000 makes the
            // next signature hold at least 6000 ms of audio; a null retryMs becomes 0.
            val (canWaitLonger, newAttemptDuration) = canRetryWaitingAtLeast(attemptDurationGoal, response)
            if (!canWaitLonger) {
                return response to signature
            }
            attemptDurationGoal = newAttemptDuration

            when {
                // A success that already has matches, a pause or no positive retryMs ends the
                // loop, as does an unrecoverable error.
                !shouldTryAgain(response) -> return response to signature
                else -> {
                    ShazamKitLogger.lazyLog { "Waiting for at least ${attemptDurationGoal}ms of audio." }
                    signature = signatureGenerator.generateSignatureWithAtLeastDurationMs(attemptDurationGoal)
                }
            }
        }
    }

    private fun shouldTryAgain(result: SessionCreateResult<RecognitionResult, RecognitionError>): Boolean {
        return when (result) {
            is SessionCreateResult.Error -> result.error.isRecoverable
            is SessionCreateResult.Success -> {
                val recognition = result.value
                recognition.recordingIntermissionInSeconds == 0 &&
                    recognition.retryMs.isPositive() &&
                    recognition.matches.isEmpty()
            }
        }
    }

    /**
     * A Success always allows another attempt at this stage; whether one is actually made is left
     * to shouldTryAgain.
     */
    private fun canRetryWaitingAtLeast(previousDurationGoal: Long, result: SessionCreateResult<RecognitionResult, RecognitionError>): Pair<Boolean, Long> {
        return when (result) {
            is SessionCreateResult.Error -> {
                ShazamKitLogger.lazyLog { "Request failed: ${result.error}" }
                canWaitLonger(previousDurationGoal, result.error)
            }

            is SessionCreateResult.Success -> {
                val recognition = result.value
                true to (recognition.retryMs ?: 0L)
            }
        }
    }

    /**
     * A recoverable error raises the goal straight to the catalog maximum, but only once: with a
     * start of 3000 ms and a maximum of 12000 ms, a first error retries at 12000, and a second
     * error returns because 12000 is not below 12000.
     */
    private fun canWaitLonger(previousDurationGoal: Long, error: RecognitionError): Pair<Boolean, Long> {
        return if (error.isRecoverable && previousDurationGoal < catalog.maximumQuerySignatureDurationInMs) {
            true to catalog.maximumQuerySignatureDurationInMs
        } else {
            false to 0L
        }
    }

    private fun Long?.isPositive(): Boolean {
        // Null counts as zero, so a missing retryMs never triggers another attempt.
        return (this ?: 0) > 0
    }

    private fun logFinalResult(recognitionResult: MatchResult) {
        ShazamKitLogger.lazyLog {
            val outcome = when (recognitionResult) {
                is MatchResult.ShazamMatched -> {
                    "Match: " + recognitionResult.matches.joinToString(",") { it.title.orEmpty() }
                }

                is MatchResult.ShazamError -> "Error"
                is MatchResult.ShazamNoMatch -> "No Match"
            }
            "Recognition terminated with $outcome."
        }
    }

    private companion object {

        /**
         * Converts the service's intermission from seconds to the milliseconds reported in
         * Intermission.
         */
        const val MILLIS_IN_A_SECOND = 1000L
    }
}
