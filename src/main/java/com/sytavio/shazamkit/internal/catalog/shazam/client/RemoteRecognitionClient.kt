package com.sytavio.shazamkit.internal.catalog.shazam.client

import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.catalog.SessionCreateResult
import com.sytavio.shazamkit.internal.catalog.TagId
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.ResponseBody

internal interface RemoteRecognitionClient {
    /**
     * Suspend form: the SessionCreateResult comes back directly or through the continuation.
     */
    suspend fun recognize(signature: Signature, tagId: TagId): SessionCreateResult<ResponseBody, RecognitionClientError>
}
