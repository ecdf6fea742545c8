package com.sytavio.shazamkit.internal.session.streaming

import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.SignatureGenerator

internal interface StreamingSignatureGenerator : SignatureGenerator {
    override fun append(buffer: ByteArray, length: Int, timestamp: Long)

    override fun generateSignature(): Signature

    /**
     * Suspending variant of generateSignature; the signature may be delivered later through the
     * continuation.
     */
    suspend fun generateSignatureWithAtLeastDurationMs(durationMs: Long): Signature

    val audioDurationMs: Long
}
