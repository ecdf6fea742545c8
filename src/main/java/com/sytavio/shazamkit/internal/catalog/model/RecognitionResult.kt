package com.sytavio.shazamkit.internal.catalog.model

/**
 * The matches of one request, with the service's hints: retry with [retryMs] of audio, or pause
 * recording for [recordingIntermissionInSeconds].
 */
internal data class RecognitionResult(
    val matches: List<Match>,
    val retryMs: Long?,
    val recordingIntermissionInSeconds: Int,
)
