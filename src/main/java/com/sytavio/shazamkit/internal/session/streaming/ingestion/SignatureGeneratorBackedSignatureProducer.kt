/*
 * Feeds audio chunks from a ring buffer into a signature generator on an executor thread, and
 * serves the signature, its audio duration and resets to callers. Start submits one background
 * loop, guarded by the running flag. Stop clears the flag, shuts down and resets the generator,
 * and then interrupts the executor. Once the signature passes the catalog's maximum query
 * duration, chunks are still read but are dropped.
 */
package com.sytavio.shazamkit.internal.session.streaming.ingestion

import com.sytavio.shazamkit.Catalog
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.log.ShazamKitLogger
import com.sytavio.shazamkit.internal.session.SigxBasedSignatureGenerator
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean

internal class SignatureGeneratorBackedSignatureProducer(
        private val executorService: ExecutorService,
        private val signatureGenerator: SigxBasedSignatureGenerator,
        private val ringBufferReader: RingBufferReader<AudioChunk>,
        private val catalog: Catalog
) : SignatureProducer {

    private val mutex = Object()
    private val running = AtomicBoolean(false)

    override fun getAudioDurationMs(): Long = signatureGenerator.audioDurationMs

    override fun getSignature(): Signature {
        return signatureGenerator.generateSignature()
    }

    override fun resetSignature() {
        synchronized(signatureGenerator) { signatureGenerator.reset() }
    }

    /**
     * A start while already running returns without submitting another loop.
     */
    override fun startProducingSignature(onlyFromOldest: Boolean) {
        if (running.get()) {
            return
        }
        running.set(true)
        executorService.submit { processBufferToSignature(onlyFromOldest) }
    }

    override fun stopProducingSignature() {
        // Takes the generator's lock, which resetSignature also takes, so a reset cannot
        // interleave with shutdown.
        synchronized(signatureGenerator) {
            running.set(false)
            signatureGenerator.shutdown()
            signatureGenerator.reset()
            executorService.shutdownNow()
        }
    }

    private fun processBufferToSignature(onlyFromOldest: Boolean) {
        synchronized(mutex) {
            // onlyFromOldest chooses where reading starts: the oldest buffered chunk, or one step
            // back from the latest.
            if (onlyFromOldest) {
                ringBufferReader.seekOldest(1)
            } else {
                ringBufferReader.seekBackFromLatest(1)
            }
            try {
                while (!Thread.interrupted() && running.get()) {
                    val chunk = ringBufferReader.read()
                    // running is checked again after read returns, so a chunk that arrives while
                    // stop is in progress is not appended.
                    if (running.get()) {
                        if (currentSignatureHasNotExceededMaxLength()) {
                            signatureGenerator.append(chunk.data, chunk.meaningfulLengthInBytes, chunk.timestampInMs)
                        } else {
                            ShazamKitLogger.lazyLog {
                                "Signature Duration reached. Skipped AudioChunk with timestamp:${chunk.timestampInMs}"
                            }
                        }
                    }
                }
            } catch (e: InterruptedException) {
                ShazamKitLogger.lazyLog { "ShazamKit Core component interrupted while processing audio." }
            }
        }
    }

    private fun currentSignatureHasNotExceededMaxLength(): Boolean {
        return signatureGenerator.audioDurationMs <= catalog.maximumQuerySignatureDurationInMs
    }
}
