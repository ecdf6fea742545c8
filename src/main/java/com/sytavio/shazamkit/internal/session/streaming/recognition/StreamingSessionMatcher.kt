package com.sytavio.shazamkit.internal.session.streaming.recognition

import com.sytavio.shazamkit.MatchResult

internal interface StreamingSessionMatcher {
    /**
     * Suspending call; the MatchResult may arrive later through the continuation.
     */
    suspend fun collectMatch(): MatchResult
}
