/*
 * Turns appended 16-bit PCM audio into signatures through a SigX core and tracks how much audio
 * has been fed. append pushes bytes into sigX and adds their duration to a state flow, and
 * generateSignature reads the current signature from sigX. generateSignatureWithAtLeastDurationMs
 * suspends on that flow until enough audio has arrived. reset and shutdown both clear the
 * timestamp and duration, but only reset also resets sigX. Instances come from create, which
 * builds the core on Dispatchers.Default and reports a failure as a result instead of throwing.
 */
package com.sytavio.shazamkit.internal.session

import com.sytavio.sig.SampleRate
import com.sytavio.sig.SigOptions
import com.sytavio.sig.SigType
import com.sytavio.sigx.SigX
import com.sytavio.shazamkit.AudioSampleRateInHz
import com.sytavio.shazamkit.InternalError
import com.sytavio.shazamkit.ShazamKitException
import com.sytavio.shazamkit.internal.OffsetTimestamp
import com.sytavio.shazamkit.internal.TimeProvider
import com.sytavio.shazamkit.internal.TimeProviderBasedOffsetTimestamp
import com.sytavio.shazamkit.internal.injector.TimeProviderInjector
import com.sytavio.shazamkit.internal.injector.session.AudioDurationCalculatorInjector
import com.sytavio.shazamkit.internal.log.ShazamKitLogger
import com.sytavio.shazamkit.internal.session.streaming.StreamingSignatureGenerator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.SignatureGenerator
import com.sytavio.shazamkit.ShazamKitResult

internal class SigxBasedSignatureGenerator(
    private val sigX: SigX,
    private val calculateAudioDurationFromByteLength: (Int) -> Long,
    private val timeProvider: TimeProvider
) : SignatureGenerator, StreamingSignatureGenerator {

    /**
     * Running total of milliseconds appended since the last reset or shutdown. It is a StateFlow
     * so that suspended callers are woken as it grows.
     */
    private val audioDurationFlow = MutableStateFlow(0L)
    /**
     * A value of 0 means no chunk has arrived yet; the first append sets it to that chunk's
     * timestamp.
     */
    private var firstFlowedChunkTimestamp = 0L
    private var isShutdown = false

    /**
     * A new object is built on each read, so it reflects the start timestamp at that moment.
     */
    private val offsetTimestamp: OffsetTimestamp
        get() = TimeProviderBasedOffsetTimestamp(timeProvider, firstFlowedChunkTimestamp)

    @Synchronized
    override fun append(audioData: ByteArray, audioDataLengthInBytes: Int, timestampInMilliseconds: Long) {
        // Because 0 marks the unset state, a first chunk stamped 0 leaves it unset, and a later
        // chunk's timestamp is taken instead.
        if (firstFlowedChunkTimestamp == 0L) {
            firstFlowedChunkTimestamp = timestampInMilliseconds
        }

        // sigX takes shorts for the flow() method, so the byte length is converted to a count of 16-bit samples.
        sigX.flow(audioData, audioDataLengthInBytes / ENCODING_PCM_16BIT_BYTE_ALLOCATION)

        val additionalDurationInMs = calculateAudioDurationFromByteLength(audioDataLengthInBytes)
        // The read-add-write runs under the lock, so two appends cannot lose each other's
        // duration.
        audioDurationFlow.value += additionalDurationInMs
    }

    @Synchronized
    override fun generateSignature(): Signature {
        return try {
            val signature = sigX.signature
            val sampleSeconds = sigX.sampleSeconds
            // sampleSeconds is scaled to milliseconds and truncated, so 2.5 seconds gives a
            // duration of 2500.
            Signature(
                signature = signature,
                duration = (sampleSeconds * 1000).toLong(),
                sampleStartTimeMs = offsetTimestamp
            )
        } catch (ex: Exception) {
            ShazamKitLogger.lazyLog { "Signature generation error $ex" }
            // Any failure yields an empty signature with zero duration rather than an exception.
            Signature(ByteArray(0), 0, offsetTimestamp)
        }
    }

    override suspend fun generateSignatureWithAtLeastDurationMs(durationMs: Long): Signature {
        // Waits for a value strictly above durationMs. For 3000 it resumes only once the total
        // passes 3000, and a reset to 0 keeps it waiting. This method is not synchronized itself;
        // the lock is taken inside generateSignature.
        audioDurationFlow.first { it > durationMs }
        return generateSignature()
    }

    public override val audioDurationMs: Long
        get() = audioDurationFlow.value

    @Synchronized
    internal fun reset() {
        try {
            sigX.reset()
            // isShutdown is cleared only when sigX.reset succeeds, while the timestamp and
            // duration below are cleared either way.
            isShutdown = false
        } catch (ex: Exception) {
            ShazamKitLogger.lazyLog { "Unable to reset ShazamKit Core component." }
        }
        firstFlowedChunkTimestamp = 0L
        audioDurationFlow.value = 0L
    }

    @Synchronized
    internal fun shutdown() {
        isShutdown = true
        firstFlowedChunkTimestamp = 0L
        audioDurationFlow.value = 0L
    }

    fun finalize() {
        sigX.close()
    }

    public companion object {
        /**
         * The byte allocation for 16bit PCM encoding.
         */
        const val ENCODING_PCM_16BIT_BYTE_ALLOCATION = 2

        private fun prepareSigX(audioSampleRateInHz: AudioSampleRateInHz): SigX {
            // Native libraries are loaded only when SigX reports they are not loaded yet, and
            // before the core is built.
            if (!SigX.isLoaded()) {
                for (libToLoad in SigX.libToLoad) {
                    System.loadLibrary(libToLoad)
                }
            }
            return SigX(
                SigType.PROGRESSIVE,
                SampleRate.fromInt(audioSampleRateInHz.value),
                SigOptions.NORMAL
            )
        }

        internal suspend fun create(audioSampleRateInHz: AudioSampleRateInHz): ShazamKitResult<ShazamKitException, SigxBasedSignatureGenerator> {
            return withContext(Dispatchers.Default) {
                runCatching {
                    prepareSigX(audioSampleRateInHz)
                }.fold(
                    onSuccess = {
                        ShazamKitResult.Success(
                            SigxBasedSignatureGenerator(
                                sigX = it,
                                calculateAudioDurationFromByteLength = AudioDurationCalculatorInjector.audioDurationCalculator(
                                    audioSampleRateInHz
                                ),
                                timeProvider = TimeProviderInjector.timeProvider()
                            )
                        )
                    },
                    onFailure = {
                        ShazamKitResult.Failure(
                            ShazamKitException(
                                internalError = InternalError.ERROR_LOADING_SHAZAM_CORE,
                                cause = it
                            )
                        )
                    }
                )
            }
        }
    }
}
