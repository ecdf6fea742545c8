package com.sytavio.shazamkit.internal.session.streaming.recognition

import com.sytavio.shazamkit.MatchResult

/**
 * Only a FinalResult ends the collectMatch loop. An Intermission pauses it before another attempt.
 */
internal sealed class ProgressiveRecognitionResult {
    data class FinalResult(val recognitionResult: MatchResult) : ProgressiveRecognitionResult()

    /**
     * Recording should be paused for [recordingIntermissionMs] and the signature reset.
     * The next match attempt then uses [retryMs], or the default duration when it is null.
     */
    data class Intermission(
        val recordingIntermissionMs: Long,
        val retryMs: Long?
    ) : ProgressiveRecognitionResult()
}
