/*
 * Matches one Signature as a Kotlin suspend call; under Kotlin's convention the Object result is
 * either the MatchResult or a suspension marker.
 */
package com.sytavio.shazamkit.internal.session.fixed;

import kotlin.coroutines.Continuation;

import recognition.MatchResult;
import recognition.Signature;

public interface SessionMatcher {
    Object matchSignature(Signature signature, Continuation<? super MatchResult> continuation);
}
