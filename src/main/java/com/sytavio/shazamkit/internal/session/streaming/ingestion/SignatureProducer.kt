package com.sytavio.shazamkit.internal.session.streaming.ingestion

/**
 * Turns the audio in the ring buffer into the current signature, on its own thread.
 */
internal interface SignatureProducer : SignatureProvider {
    fun startProducingSignature(onlyFromOldest: Boolean)
    fun stopProducingSignature()
    fun resetSignature()
}
