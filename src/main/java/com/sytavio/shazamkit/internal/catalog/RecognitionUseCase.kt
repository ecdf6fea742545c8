package com.sytavio.shazamkit.internal.catalog

import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.catalog.model.RecognitionError
import com.sytavio.shazamkit.internal.catalog.model.RecognitionResult

internal interface RecognitionUseCase {
    /**
     * Suspend form: the result comes back directly or through the continuation.
     */
    suspend fun recognize(signature: Signature, tagId: TagId): SessionCreateResult<RecognitionResult, RecognitionError>
}
