package com.sytavio.shazamkit.internal.catalog.custom.client

import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.catalog.RecognitionUseCase
import com.sytavio.shazamkit.internal.catalog.SessionCreateResult
import com.sytavio.shazamkit.internal.catalog.TagId
import com.sytavio.shazamkit.internal.catalog.model.RecognitionError
import com.sytavio.shazamkit.internal.catalog.model.RecognitionResult
import com.sytavio.shazamkit.internal.catalog.shazam.client.RecognitionClientError

/**
 * The local twin of RemoteClientBasedRecognitionUseCase.
 */
internal class LocalClientBasedRecognitionUseCase(
    private val recognitionClient: LocalRecognitionClient,
    private val mapper: (Signature, LocalRecognition) -> RecognitionResult,
    private val recognitionClientErrorToRecognitionErrorMapper: (RecognitionClientError) -> RecognitionError,
) : RecognitionUseCase {

    override suspend fun recognize(
        signature: Signature,
        tagId: TagId,
    ): SessionCreateResult<RecognitionResult, RecognitionError> =
        when (val result = recognitionClient.recognize(signature, tagId)) {
            is SessionCreateResult.Success -> SessionCreateResult.Success(mapper(signature, result.value))
            is SessionCreateResult.Error -> SessionCreateResult.Error(recognitionClientErrorToRecognitionErrorMapper(result.error))
        }
}
