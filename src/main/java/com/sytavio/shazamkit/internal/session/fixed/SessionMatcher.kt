package com.sytavio.shazamkit.internal.session.fixed

import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.Signature

internal interface SessionMatcher {
    /**
     * Suspending call; the MatchResult may arrive later through the continuation.
     */
    suspend fun matchSignature(signature: Signature): MatchResult
}
