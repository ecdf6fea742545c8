/*
 * Extends SignatureGenerator with a timestamped append of audio, a suspending wait for a signature
 * covering at least the requested milliseconds, and a report of how much audio it holds.
 */
package com.sytavio.shazamkit.internal.session.streaming;

import kotlin.coroutines.Continuation;

import recognition.Signature;
import recognition.SignatureGenerator;

public interface StreamingSignatureGenerator extends SignatureGenerator {
    @Override
    void append(byte[] buffer, int length, long timestamp);

    @Override
    Signature generateSignature();

    Object generateSignatureWithAtLeastDurationMs(long durationMs, Continuation<? super Signature> continuation);

    long getAudioDurationMs();
}
