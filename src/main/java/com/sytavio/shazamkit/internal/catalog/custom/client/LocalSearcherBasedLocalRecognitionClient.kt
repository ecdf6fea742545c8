package com.sytavio.shazamkit.internal.catalog.custom.client

import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.catalog.SessionCreateResult
import com.sytavio.shazamkit.internal.catalog.TagId
import com.sytavio.shazamkit.internal.catalog.custom.LocalSearcher
import com.sytavio.shazamkit.internal.catalog.shazam.client.RecognitionClientError
import com.sytavio.shazamkit.internal.catalog.shazam.client.RecognitionClientErrorType
import com.sytavio.shazamkit.internal.extensions.throwIfCancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Searches the custom catalog on [mainDispatcher]; a failed search is a LOCAL_RECOGNITION_ERROR.
 */
internal class LocalSearcherBasedLocalRecognitionClient(
    private val localSearcher: LocalSearcher,
    private val mainDispatcher: CoroutineDispatcher,
) : LocalRecognitionClient {

    override suspend fun recognize(
        signature: Signature,
        tagId: TagId,
    ): SessionCreateResult<LocalRecognition, RecognitionClientError> = withContext(mainDispatcher) {
        val result = runCatching { localSearcher.search(signature) }
        result.exceptionOrNull()?.throwIfCancellationException()
        result.fold(
            onSuccess = { SessionCreateResult.Success(it) },
            onFailure = { SessionCreateResult.Error(RecognitionClientError(RecognitionClientErrorType.LOCAL_RECOGNITION_ERROR, it)) },
        )
    }
}
