/*
 * Suspending contract for on-device search: prepareForRecognition completes with Unit, and search
 * turns a signature into a local recognition result.
 */
package com.sytavio.shazamkit.internal.catalog.custom;

import com.sytavio.shazamkit.internal.catalog.custom.client.LocalRecognition;

import kotlin.coroutines.Continuation;
import kotlin.Unit;

import model.Signature;

public interface LocalSearcher {
    Object search(Signature signature, Continuation<? super LocalRecognition> continuation);
    Object prepareForRecognition(Continuation<? super Unit> continuation);
}
