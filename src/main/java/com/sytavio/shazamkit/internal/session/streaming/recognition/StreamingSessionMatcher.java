/*
 * Suspends until the streaming session yields a MatchResult, then returns it.
 */
package com.sytavio.shazamkit.internal.session.streaming.recognition;

import kotlin.coroutines.Continuation;

import recognition.MatchResult;

public interface StreamingSessionMatcher {
    Object collectMatch(Continuation<? super MatchResult> continuation);
}
