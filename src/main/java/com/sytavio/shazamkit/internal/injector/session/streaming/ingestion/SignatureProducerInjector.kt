/*
 * Builds a SignatureProducer for a streaming session. It pairs the given signature generator, ring
 * buffer reader and catalog with an executor made here, so callers supply only the shared parts.
 */
package com.sytavio.shazamkit.internal.injector.session.streaming.ingestion

import com.sytavio.shazamkit.internal.session.SigxBasedSignatureGenerator
import com.sytavio.shazamkit.internal.session.streaming.ingestion.AudioChunk
import com.sytavio.shazamkit.internal.session.streaming.ingestion.RingBufferReader
import com.sytavio.shazamkit.internal.session.streaming.ingestion.SignatureGeneratorBackedSignatureProducer
import com.sytavio.shazamkit.internal.session.streaming.ingestion.SignatureProducer
import com.sytavio.shazamkit.Catalog
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal object SignatureProducerInjector {
    fun signatureProducer(
        signatureGenerator: SigxBasedSignatureGenerator,
        ringBufferReader: RingBufferReader<AudioChunk>,
        catalog: Catalog
    ): SignatureProducer {
        // Each call makes its own single-thread executor, so one producer's tasks run one at a
        // time and no two producers share a thread.
        val executor: ExecutorService = Executors.newSingleThreadExecutor()
        return SignatureGeneratorBackedSignatureProducer(executor, signatureGenerator, ringBufferReader, catalog)
    }
}
