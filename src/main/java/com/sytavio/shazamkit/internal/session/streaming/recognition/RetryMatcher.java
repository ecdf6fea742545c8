/*
 * Asks, as a suspend call, for the progressive recognition result at a given time.
 */
package com.sytavio.shazamkit.internal.session.streaming.recognition;

import kotlin.coroutines.Continuation;

public interface RetryMatcher {
    Object progressiveResult(long time, Continuation<? super ProgressiveRecognitionResult> continuation);
}
