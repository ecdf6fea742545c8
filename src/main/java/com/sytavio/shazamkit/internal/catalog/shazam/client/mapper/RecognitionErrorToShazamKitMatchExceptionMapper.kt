/*
 * Wraps a RecognitionError into a ShazamKitMatchException with its MatchError and cause; the
 * isServerError flag is not carried over.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client.mapper

import com.sytavio.shazamkit.ShazamKitMatchException
import com.sytavio.shazamkit.internal.catalog.model.RecognitionError

internal object RecognitionErrorToShazamKitMatchExceptionMapper: (RecognitionError) -> ShazamKitMatchException {
    override fun invoke(recognitionError: RecognitionError) = ShazamKitMatchException(recognitionError.matchError, recognitionError.cause)
}
