/*
 * Recognizes music through ShazamKit in three ways: streaming live microphone audio into a
 * streaming session, matching a PCM byte array the caller supplies, or recording a fixed stretch
 * of microphone audio and matching its signature. All three launch coroutines on one lazily
 * created main-thread scope and do their audio and session work on Dispatchers.IO. The two
 * microphone paths share one AudioRecord held in a volatile field. getAudioRecord() builds it on
 * first use, and cancel() tears it down and sets the cancelled flag that the streaming loop polls.
 * Results reach the caller through a callback, and some failure paths end without calling it.
 */
package com.torlabex.shazam

import android.media.AudioFormat
import android.media.AudioFormat.CHANNEL_IN_MONO
import android.media.AudioFormat.ENCODING_PCM_16BIT
import android.media.AudioRecord
import android.media.AudioRecord.RECORDSTATE_RECORDING
import android.media.MediaRecorder.AudioSource.UNPROCESSED
import android.os.Process
import com.sytavio.shazamkit.AudioSampleRateInHz
import com.sytavio.shazamkit.Catalog
import com.sytavio.shazamkit.DeveloperToken
import com.sytavio.shazamkit.MatchError
import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.Session
import com.sytavio.shazamkit.ShazamKit
import com.sytavio.shazamkit.ShazamKitMatchException
import com.sytavio.shazamkit.ShazamKitResult
import com.sytavio.shazamkit.SignatureGenerator
import java.nio.ByteBuffer
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

object Shazam {
    /**
     * Set by cancel() and cleared at each recognizeFromMicrophone call. Both the streaming read
     * loop and the result collector check it.
     */
    private var cancelled = false

    /**
     * Lazy, so the scope is only created on the first recognize call. SupervisorJob keeps one
     * failed child coroutine from cancelling the others.
     */
    private val scope = lazy {
        CoroutineScope(SupervisorJob().plus(Dispatchers.Main))
    }

    /**
     * The recorder of the current recording, shared by the recognize paths, so cancel() stops
     * whichever is recording. cancel() releases it and the next recording builds a new one, so a
     * recorder built before RECORD_AUDIO was granted is not kept.
     */
    @Volatile
    private var audioRecord: AudioRecord? = null

    /**
     * Builds a 48 kHz mono 16-bit PCM recorder from the unprocessed source. This format must agree
     * with the hard-coded 48_000 buffer-size queries and with bytesPerSample, which only accepts
     * 16-bit.
     */
    private fun buildAudioRecord(): AudioRecord {
        val audioFormat = AudioFormat.Builder()
            .setChannelMask(CHANNEL_IN_MONO)
            .setEncoding(ENCODING_PCM_16BIT)
            .setSampleRate(48_000)
            .build()

        val audioRecord = AudioRecord.Builder()
            .setAudioSource(UNPROCESSED)
            .setAudioFormat(audioFormat)
            .build()

        // Sets the priority of the thread that builds the recorder; threads that
        // read later keep their own priority.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO)
        return audioRecord
    }

    /**
     * Synchronized with cancel(), so a recorder is built at most once between cancels and is never
     * swapped out while being built.
     */
    @Synchronized
    private fun getAudioRecord(): AudioRecord {
        return audioRecord ?: buildAudioRecord().also { audioRecord = it }
    }

    private fun getScope(): CoroutineScope {
        return scope.value
    }

    /**
     * Copies as many bytes as still fit and drops the rest, so the buffer fills exactly to
     * capacity without a BufferOverflowException.
     */
    private fun appendToBuffer(buffer: ByteBuffer, bytes: ByteArray) {
        if (bytes.size <= buffer.capacity() - buffer.position()) {
            buffer.put(bytes)
        } else {
            buffer.put(bytes, 0, buffer.capacity() - buffer.position())
        }
    }

    /**
     * Records the clamped duration of raw PCM from the shared recorder and returns the whole
     * backing array. If a read error ends the loop early, the array is zero-filled past the last
     * read.
     */
    private fun recordSignature(
        catalog: Catalog,
        recordDurationInMs: Long,
    ): ByteArray {
        // Clamps the requested time into the catalog's allowed query-signature range.
        var duration = recordDurationInMs
        if (duration > catalog.maximumQuerySignatureDurationInMs) {
            duration = catalog.maximumQuerySignatureDurationInMs
        } else if (duration < catalog.minimumQuerySignatureDurationInMs) {
            duration = catalog.minimumQuerySignatureDurationInMs
        }

        val audioRecord = getAudioRecord()
        val format = audioRecord.format
        // Counts whole seconds only: 4500 ms gives 48000 × 2 × 4 = 384000 bytes, so any sub-second
        // remainder is not recorded.
        val bytesToRead = format.sampleRate * bytesPerSample(format.encoding) * (duration / 1000)
        val buffer = ByteBuffer.allocate(bytesToRead.toInt())
        val minBufferSizeInBytes = AudioRecord.getMinBufferSize(
            48_000,
            CHANNEL_IN_MONO,
            ENCODING_PCM_16BIT
        )

        audioRecord.startRecording()
        val recordedBytes = ByteArray(minBufferSizeInBytes)

        // Reads in chunks of the platform minimum buffer size until the buffer is full.
        while (buffer.remaining() > 0) {
            val bytesRead = audioRecord.read(recordedBytes, 0, minBufferSizeInBytes)
            // A negative count is an error code: nothing more will come.
            if (bytesRead < 0) break
            appendToBuffer(buffer, recordedBytes.sliceArray(0 until bytesRead))
        }

        // Failures to stop are ignored. The recorder is not released here, so later recordings
        // reuse it until cancel().
        runCatching { audioRecord.stop() }
        return buffer.array()
    }

    /**
     * 16 bits of mono PCM is 2 bytes per sample; any other encoding throws.
     */
    private fun bytesPerSample(encoding: Int): Int {
        return when (encoding) {
            ENCODING_PCM_16BIT -> 16 / 8
            else -> throw IllegalArgumentException("Unsupported encoding")
        }
    }

    /**
     * A missing token is sent empty: the service answers UNAUTHORIZED, which makes the caller
     * refresh it.
     */
    fun recognizeFromMicrophone(
        token: String?,
        callback: (MatchResult) -> Unit
    ) {
        // Cleared before launching, so an earlier cancel() does not stop this new stream.
        cancelled = false
        // The 12-second limit is measured from this call, not from session creation.
        val start = System.currentTimeMillis()

        getScope().launch {
            val catalog = ShazamKit.createShazamCatalog({ DeveloperToken(token.orEmpty()) }, Locale.getDefault())
            val result = ShazamKit.createStreamingSession(
                catalog,
                AudioSampleRateInHz.SAMPLE_RATE_48000, // audioSampleRate
                // The read size of each chunk handed to matchStream below.
                AudioRecord.getMinBufferSize(48_000, CHANNEL_IN_MONO, ENCODING_PCM_16BIT)
            )

            when (result) {
                is ShazamKitResult.Success -> {
                    val streamingSession = result.data

                    // Reader coroutine on IO: feeds each chunk into the session until cancelled or
                    // until the recorder stops recording.
                    launch(Dispatchers.IO) {
                        val minBufferSizeInBytes = AudioRecord.getMinBufferSize(
                            48_000,
                            CHANNEL_IN_MONO,
                            ENCODING_PCM_16BIT
                        )
                        val audioRecord = getAudioRecord()
                        audioRecord.startRecording()
                        val recordedBytes = ByteArray(minBufferSizeInBytes)

                        while (true) {
                            val bytesRead = audioRecord.read(
                                recordedBytes,
                                0,
                                minBufferSizeInBytes
                            )

                            if (bytesRead > 0) {
                                // A chunk whose match call throws is skipped, and reading
                                // continues.
                                runCatching {
                                    streamingSession.matchStream(
                                        recordedBytes,
                                        bytesRead,
                                        System.currentTimeMillis()
                                    )
                                }
                            }

                            if (cancelled) break

                            // Also ends the loop once cancel() has stopped the recorder.
                            if (audioRecord.recordingState != RECORDSTATE_RECORDING) {
                                break
                            }
                        }
                    }

                    // Collector on the main scope. The time limit is only checked when the session
                    // emits a result.
                    launch {
                        streamingSession.recognitionResults().collect { result ->
                            // Stop on a match or once 12 seconds have passed
                            val success = result is MatchResult.ShazamMatched
                            val timeout = System.currentTimeMillis() - start >= 12_000

                            if (success || timeout) {
                                // After an outside cancel(), the callback is suppressed, but
                                // teardown still runs.
                                if (!cancelled)
                                    callback.invoke(result)
                                // Sets cancelled, which ends the reader loop, and stops and
                                // releases the recorder. this.cancel() then ends this collector.
                                Shazam.cancel()
                                this.cancel()
                            }
                        }
                    }
                }

                is ShazamKitResult.Failure -> {
                    // Session creation failed: recording is stopped and the caller hears of it as
                    // a failed match attempt.
                    Shazam.cancel()
                    callback.invoke(
                        MatchResult.ShazamError(ShazamKitMatchException(MatchError.MATCH_ATTEMPT_FAILED, result.reason), null)
                    )
                }
            }
        }
    }

    fun recognizeFromBytes(
        bytes: ByteArray,
        token: String?,
        sampleRate: AudioSampleRateInHz,
        callback: (MatchResult) -> Unit
    ) {
        // Any exception, including one thrown by the callback, is swallowed. A failed generator or
        // session creation returns null, so the callback is never invoked.
        getScope().launch {
            runCatching {
                async(Dispatchers.IO) {
                    // The casts throw when the result is a Failure. runCatching turns that into
                    // null, and the async block returns null.
                    val generator: SignatureGenerator = runCatching {
                        (ShazamKit.createSignatureGenerator(sampleRate) as ShazamKitResult.Success<*>).data as SignatureGenerator
                    }.getOrNull() ?: return@async null

                    // The whole array is appended as one chunk, timestamped with the current time.
                    generator.append(
                        bytes,
                        bytes.size,
                        System.currentTimeMillis()
                    )

                    val signature = generator.generateSignature()

                    val catalog = ShazamKit.createShazamCatalog(
                        { DeveloperToken(token.orEmpty()) },
                        Locale.getDefault()
                    )
                    val session: Session = runCatching {
                        (ShazamKit.createSession(catalog) as ShazamKitResult.Success<*>).data as Session
                    }.getOrNull() ?: return@async null

                    return@async session.match(signature)
                }.await()?.let { callback.invoke(it) }
            }
        }
    }

    fun recognizeFromRecording(
        recordTimeInMs: Long,
        token: String?,
        callback: (MatchResult) -> Unit
    ) {
        // Unlike recognizeFromBytes, an exception here reaches the callback as a
        // MATCH_ATTEMPT_FAILED error. A null from failed generator or session creation still skips
        // the callback, and exceptions thrown by the callback are swallowed.
        getScope().launch {
            runCatching {
                async(Dispatchers.IO) {
                    val generator: SignatureGenerator = runCatching {
                        (ShazamKit.createSignatureGenerator(
                            AudioSampleRateInHz.SAMPLE_RATE_48000
                        ) as ShazamKitResult.Success<*>).data as SignatureGenerator
                    }.getOrNull() ?: return@async null

                    val catalog =
                        ShazamKit.createShazamCatalog({ DeveloperToken(token.orEmpty()) }, Locale.getDefault())
                    // Blocks this IO thread for the whole recording before matching.
                    val bytes = recordSignature(catalog, recordTimeInMs)

                    generator.append(
                        bytes,
                        bytes.size,
                        System.currentTimeMillis()
                    )

                    val signature = generator.generateSignature()

                    val session: Session = runCatching {
                        (ShazamKit.createSession(catalog) as ShazamKitResult.Success<*>).data as Session
                    }.getOrNull() ?: return@async null

                    return@async session.match(signature)
                }.await()
            }.getOrElse {
                MatchResult.ShazamError(ShazamKitMatchException(MatchError.MATCH_ATTEMPT_FAILED, it), null)
            }?.let { runCatching { callback.invoke(it) } }
        }
    }

    @Synchronized
    fun cancel() {
        cancelled = true
        val record = audioRecord ?: return
        // Clearing the field first makes the next getAudioRecord() build a fresh recorder rather
        // than reuse this one.
        audioRecord = null
        runCatching {
            record.stop()
        }
        // Released even if stop() threw; this instance is not used again after this.
        record.release()
    }
}
