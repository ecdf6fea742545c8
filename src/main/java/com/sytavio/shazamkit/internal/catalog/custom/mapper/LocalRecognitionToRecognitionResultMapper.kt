package com.sytavio.shazamkit.internal.catalog.custom.mapper

import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.catalog.custom.client.LocalRecognition
import com.sytavio.shazamkit.internal.catalog.model.Match
import com.sytavio.shazamkit.internal.catalog.model.RecognitionResult

/**
 * One match per media item; a local search gives no retry or intermission hint.
 */
internal object LocalRecognitionToRecognitionResultMapper : (Signature, LocalRecognition) -> RecognitionResult {
    override fun invoke(signature: Signature, recognition: LocalRecognition): RecognitionResult =
        RecognitionResult(
            recognition.mediaItems.map {
                Match(it, recognition.offsetInSeconds, recognition.speedSkew, recognition.frequencySkew, signature.timeCreatedInMsUTC)
            },
            null,
            0,
        )
}
