/*
 * Suspending contract that takes a signature and a tag id and delivers a session result through
 * the continuation.
 */
package com.sytavio.shazamkit.internal.catalog;

import kotlin.coroutines.Continuation;

import model.SessionCreateResult;
import model.Signature;

public interface RecognitionUseCase {
    Object recognize(Signature signature, TagId tagId, Continuation<? super SessionCreateResult> continuation);
}
