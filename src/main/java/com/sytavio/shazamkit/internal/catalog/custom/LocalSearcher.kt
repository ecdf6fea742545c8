package com.sytavio.shazamkit.internal.catalog.custom

import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.catalog.custom.client.LocalRecognition

internal interface LocalSearcher {
    suspend fun search(signature: Signature): LocalRecognition

    /**
     * Suspend form whose only outcome is completion with Unit or an exception.
     */
    suspend fun prepareForRecognition()
}
