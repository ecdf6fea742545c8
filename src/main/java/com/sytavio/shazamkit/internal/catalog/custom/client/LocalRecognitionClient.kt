package com.sytavio.shazamkit.internal.catalog.custom.client

import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.catalog.SessionCreateResult
import com.sytavio.shazamkit.internal.catalog.TagId
import com.sytavio.shazamkit.internal.catalog.shazam.client.RecognitionClientError

internal interface LocalRecognitionClient {
    /**
     * Same suspend signature as RemoteRecognitionClient, also ending in a SessionCreateResult.
     */
    suspend fun recognize(signature: Signature, tagId: TagId): SessionCreateResult<LocalRecognition, RecognitionClientError>
}
