/*
 * Adapts a RemoteRecognitionClient to the RecognitionUseCase interface by passing its outcome
 * through two injected mappers. The client's raw response body, together with the original
 * signature, becomes a RecognitionResult, and a client error becomes a RecognitionError. The
 * Success or Error shape of SessionCreateResult is kept as the client returned it.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client

import com.sytavio.shazamkit.internal.catalog.model.RecognitionError
import com.sytavio.shazamkit.internal.catalog.model.RecognitionResult
import com.sytavio.shazamkit.internal.catalog.RecognitionUseCase
import com.sytavio.shazamkit.internal.catalog.TagId
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.ResponseBody
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.catalog.SessionCreateResult

internal class RemoteClientBasedRecognitionUseCase(
    private val recognitionClient: RemoteRecognitionClient,
    private val mapResponseBodyToRecognitionResult: (Signature, ResponseBody) -> RecognitionResult,
    private val mapRecognitionClientErrorToRecognitionError: (RecognitionClientError) -> RecognitionError,
) : RecognitionUseCase {
    /**
     * Makes exactly one client call and branches on its outcome. The same signature is handed to
     * the client and, on success, to the result mapper alongside the response body.
     */
    override suspend fun recognize(
        signature: Signature,
        id: TagId,
    ): SessionCreateResult<RecognitionResult, RecognitionError> =
        when (val result = recognitionClient.recognize(signature, id)) {
            is SessionCreateResult.Success -> SessionCreateResult.Success(
                mapResponseBodyToRecognitionResult.invoke(
                    signature,
                    result.value,
                ),
            )
            is SessionCreateResult.Error -> SessionCreateResult.Error(
                mapRecognitionClientErrorToRecognitionError.invoke(
                    result.error,
                ),
            )
        }
}
