/*
 * A streaming recognition session: callers push PCM audio, it is copied into a ring buffer of
 * fixed-size chunks, and a signature producer reading that buffer feeds a matcher that emits match
 * results. The companion factory first creates the signature generator, then allocates the ring
 * buffer, and wires one signature producer into both the session and its matcher. matchStream
 * claims a slot, fills it, publishes it and asks the producer to start. recognitionResults loops
 * on the matcher, filters each match, forwards delayed timeline results for the latest match only,
 * and merges in input-validation errors.
 */
package com.sytavio.shazamkit.internal.session.streaming.ingestion

import com.sytavio.shazamkit.AudioSampleRateInHz
import com.sytavio.shazamkit.InternalError
import com.sytavio.shazamkit.MatchError
import com.sytavio.shazamkit.ShazamKitException
import com.sytavio.shazamkit.ShazamKitMatchException
import com.sytavio.shazamkit.internal.catalog.custom.LocalSearcher
import com.sytavio.shazamkit.internal.extensions.flattenMergeWith
import com.sytavio.shazamkit.internal.extensions.throwIfCancellationException
import com.sytavio.shazamkit.internal.injector.session.streaming.frequencyskew.FrequencySkewedMatchFilterInjector
import com.sytavio.shazamkit.internal.injector.session.streaming.ingestion.ArrayCopyUtilInjector
import com.sytavio.shazamkit.internal.injector.session.streaming.ingestion.SignatureProducerInjector
import com.sytavio.shazamkit.internal.injector.session.streaming.recognition.RetryMatcherInjector
import com.sytavio.shazamkit.internal.injector.session.streaming.recognition.StreamingSessionMatcherInjector
import com.sytavio.shazamkit.internal.injector.session.streaming.timerange.TimeRangedMatchFilterInjector
import com.sytavio.shazamkit.internal.injector.session.streaming.timerange.TimeRangesBasedTimelineFactoryInjector
import com.sytavio.shazamkit.internal.log.ShazamKitLogger
import com.sytavio.shazamkit.internal.session.SigxBasedSignatureGenerator
import com.sytavio.shazamkit.internal.session.streaming.recognition.StreamingSessionMatcher
import com.sytavio.shazamkit.internal.session.streaming.timerange.Timeline
import com.sytavio.shazamkit.Catalog
import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.ShazamKitResult
import com.sytavio.shazamkit.StreamingSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.channelFlow

internal class MatcherBasedStreamingSession(
    val catalog: Catalog,
    private val ringBuffer: RingBuffer<AudioChunk>,
    private val arrayCopyUtil: ArrayCopyUtil,
    private val signatureProducer: SignatureProducer,
    private val streamingSessionMatcher: StreamingSessionMatcher,
    private val timelineFactory: (MatchResult.ShazamMatched) -> Timeline,
    private val filterTimeRangedMatch: (MatchResult.ShazamMatched) -> MatchResult.ShazamMatched,
    private val filterFrequencySkewedMatch: (MatchResult.ShazamMatched) -> MatchResult
) : StreamingSession {

    /**
     * One extra buffer slot with DROP_LATEST means tryEmit never suspends; if an error is still
     * buffered, a newer one is dropped, and with no collector of recognitionResults the error is
     * lost.
     */
    private val inputErrorsFlow = MutableSharedFlow<MatchResult>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_LATEST)

    /**
     * Stops the shared signature producer, so no further signatures are built from the ring
     * buffer.
     */
    fun finalize() {
        signatureProducer.stopProducingSignature()
    }

    companion object {
        private const val BYTES_PER_SAMPLE = 2
        /**
         * The ring buffer holds this many seconds of 16-bit audio at the session's sample rate.
         */
        private const val RING_BUFFER_LENGTH_IN_SECONDS = 3

        /**
         * Returns a Failure if the signature generator cannot be created or the ring buffer cannot
         * be allocated; otherwise the ring buffer is started before the session is assembled
         * around it.
         */
        internal suspend fun create(
            catalog: Catalog,
            sampleRate: AudioSampleRateInHz,
            audioRecordReadBufferSize: Int
        ): ShazamKitResult<ShazamKitException, StreamingSession> {
            // A generator failure is passed through unchanged.
            return when (val generatorResult = SigxBasedSignatureGenerator.create(sampleRate)) {
                is ShazamKitResult.Failure -> generatorResult
                is ShazamKitResult.Success -> {
                    // At 48000 Hz this is 48000 * 3 * 2 = 288000 bytes.
                    val totalRingBufferSize = calculateTotalRingBufferSize(sampleRate.value, RING_BUFFER_LENGTH_IN_SECONDS)
                    // runCatching catches every Throwable here, including OutOfMemoryError from
                    // allocating the chunks, which mapToErrorType reports separately.
                    runCatching {
                        withContext(Dispatchers.Default) {
                            // The slot count uses integer division; with a read buffer of 4096
                            // bytes, 288000 / 4096 gives 70 slots, each holding one AudioChunk of
                            // the read buffer size.
                            RingBuffer({ AudioChunk(audioRecordReadBufferSize) }, totalRingBufferSize / audioRecordReadBufferSize)
                        }
                    }.onFailure {
                        // Cancellation is rethrown so that it is not turned into a
                        // ShazamKitResult.Failure.
                        it.throwIfCancellationException()
                    }.fold(
                        onSuccess = { ringBuffer ->
                            ringBuffer.start()
                            val signatureGenerator = generatorResult.data
                            val signatureProducer = SignatureProducerInjector.signatureProducer(
                                signatureGenerator,
                                RingBufferReader(ringBuffer),
                                catalog
                            )

                            (catalog as? LocalSearcher)?.prepareForRecognition()
                            ShazamKitResult.Success(
                                MatcherBasedStreamingSession(
                                    catalog = catalog,
                                    ringBuffer = ringBuffer,
                                    arrayCopyUtil = ArrayCopyUtilInjector.arrayCopyUtil(),
                                    signatureProducer = signatureProducer,
                                    streamingSessionMatcher = StreamingSessionMatcherInjector.streamingSessionMatcher(
                                        catalog,
                                        RetryMatcherInjector.retryMatcher(signatureGenerator, catalog),
                                        signatureProducer
                                    ),
                                    timelineFactory = TimeRangesBasedTimelineFactoryInjector.INSTANCE.timeRangesBasedTimelineFactory(),
                                    filterTimeRangedMatch = TimeRangedMatchFilterInjector.INSTANCE.timeRangedMatchFilter(),
                                    filterFrequencySkewedMatch = FrequencySkewedMatchFilterInjector.INSTANCE.frequencySkewedMatchFilter()
                                )
                            )
                        },
                        onFailure = { throwable ->
                            ShazamKitResult.Failure(ShazamKitException(mapToErrorType(throwable), throwable))
                        }
                    )
                }
            }
        }

        /**
         * Only OutOfMemoryError gets its own error type; any other failure while building the ring
         * buffer is reported as ERROR_LOADING_SHAZAM_CORE.
         */
        private fun mapToErrorType(throwable: Throwable): InternalError =
            when (throwable) {
                is OutOfMemoryError -> InternalError.OUT_OF_MEMORY
                else -> InternalError.ERROR_LOADING_SHAZAM_CORE
            }

        private fun calculateTotalRingBufferSize(audioSampleRateInHz: Int, bufferLengthInSeconds: Int) =
            audioSampleRateInHz * bufferLengthInSeconds * BYTES_PER_SAMPLE
    }

    override fun matchStream(audioData: ByteArray, lengthInBytes: Int, timestampInMs: Long) {
        // An empty array is reported on the error flow and never reaches the ring buffer.
        if (audioData.isEmpty()) {
            inputErrorsFlow.tryEmit(
                MatchResult.ShazamError(ShazamKitMatchException(MatchError.PROVIDED_EMPTY_AUDIO_DATA, null), null)
            )
            return
        }

        // Claims the next sequence; it must be paired with the publish in the finally block.
        val sequence = ringBuffer.next()
        try {
            val chunk = ringBuffer.get(sequence)
            // Copies lengthInBytes bytes from the start of audioData into the start of the slot's
            // array.
            arrayCopyUtil.arrayCopy(audioData, 0, chunk.data, 0, lengthInBytes)
            // Readers use this length rather than the array size, since a chunk can be partly
            // filled.
            chunk.meaningfulLengthInBytes = lengthInBytes
            chunk.timestampInMs = timestampInMs
        } catch (_: InterruptedException) {
            // Restores the interrupt flag so code further up the stack can still see the
            // interruption.
            Thread.currentThread().interrupt()
        } finally {
            // Publishing in finally keeps the claim and publish paired even when the copy throws
            // or the thread is interrupted.
            ringBuffer.publish()
        }

        // Asks the producer to start producing signatures after every published chunk.
        signatureProducer.startProducingSignature(false)
    }

    override fun recognitionResults(): Flow<MatchResult> {
        // Holds the job that forwards delayed results for the most recent match.
        var resultCollectionJob: Job? = null
        val progressiveResultsFlow = channelFlow {
            while (true) {
                // Yielding between matches lets the loop observe cancellation and lets the
                // launched delayed-result jobs run.
                yield()
                streamingSessionMatcher.collectMatch().let {
                    // Only the delayed results of the latest match are forwarded
                    resultCollectionJob?.cancel()
                    // Launched in the channelFlow scope, so delayed results go down the same
                    // channel; a non-matched result still cancels the previous job and replaces it
                    // with one that does nothing.
                    resultCollectionJob = launch {
                        if (it is MatchResult.ShazamMatched) {
                            timelineFactory.invoke(it).delayedResults().collect { delayedResult ->
                                ShazamKitLogger.lazyLog { "Delayed MatchResult" }
                                send(delayedResult)
                            }
                        }
                    }

                    // A match passes first through the time-range filter, then through the
                    // frequency-skew filter, which may turn it into a different MatchResult; other
                    // results pass unchanged.
                    val mappedResult = when (it) {
                        is MatchResult.ShazamMatched -> {
                            it.let(filterTimeRangedMatch)
                                .let(filterFrequencySkewedMatch)
                        }
                        else -> it
                    }

                    send(mappedResult)
                    // The signature is reset after every forwarded result, matched or not.
                    signatureProducer.resetSignature()
                }
            }
        }

        // Input errors and recognition results reach the caller through one flow.
        return inputErrorsFlow flattenMergeWith progressiveResultsFlow
    }
}
