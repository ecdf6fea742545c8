/*
 * Gives the current Signature and the length in milliseconds of the audio behind it.
 */
package com.sytavio.shazamkit.internal.session.streaming.ingestion;

import com.sytavio.shazamkit.Signature;

public interface SignatureProvider {
    long getAudioDurationMs();

    Signature getSignature();
}
