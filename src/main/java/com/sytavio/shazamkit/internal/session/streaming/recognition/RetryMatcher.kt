package com.sytavio.shazamkit.internal.session.streaming.recognition

internal interface RetryMatcher {
    /**
     * Suspending call; the ProgressiveRecognitionResult may arrive later through the continuation.
     */
    suspend fun progressiveResult(durationMs: Long): ProgressiveRecognitionResult
}
