/*
 * Suspending contract with the same shape as RecognitionUseCase, turning a signature and a tag id
 * into a session result through the continuation.
 */
package com.sytavio.shazamkit.internal.catalog.custom.client;

import com.sytavio.shazamkit.internal.catalog.TagId;

import kotlin.coroutines.Continuation;

import model.SessionCreateResult;
import model.Signature;

public interface LocalRecognitionClient {
    Object recognize(Signature signature, TagId tagId, Continuation<? super SessionCreateResult> continuation);
}
