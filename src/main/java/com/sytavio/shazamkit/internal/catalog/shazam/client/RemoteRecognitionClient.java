/*
 * Suspending contract for remote recognition, with the same signature, tag id and session result
 * shape as the local client.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client;

import com.sytavio.shazamkit.internal.catalog.TagId;

import kotlin.coroutines.Continuation;

import model.SessionCreateResult;
import model.Signature;

public interface RemoteRecognitionClient {
    Object recognize(Signature signature, TagId tagId, Continuation<? super SessionCreateResult> continuation);
}
