/*
 * Translates a client-side recognition error into the internal RecognitionError by mapping its
 * type onto a public MatchError, keeping the cause, and flagging server failures separately.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client.mapper

import com.sytavio.shazamkit.MatchError
import com.sytavio.shazamkit.internal.catalog.model.RecognitionError
import com.sytavio.shazamkit.internal.catalog.shazam.client.RecognitionClientError
import com.sytavio.shazamkit.internal.catalog.shazam.client.RecognitionClientErrorType

internal object RecognitionClientErrorToRecognitionErrorMapper : (RecognitionClientError) -> RecognitionError {
    override fun invoke(clientError: RecognitionClientError) =
        RecognitionError(
            matchError = when (clientError.type) {
                RecognitionClientErrorType.UNAUTHORIZED -> MatchError.UNAUTHORIZED
                RecognitionClientErrorType.INVALID_SIGNATURE -> MatchError.INVALID_SIGNATURE
                RecognitionClientErrorType.INVALID_SIGNATURE_DURATION -> MatchError.INVALID_SIGNATURE_DURATION
                // Three types share MATCH_ATTEMPT_FAILED, so SERVER_ERROR can be told apart only
                // through isServerError; with no else branch, adding an enum type stops
                // compilation until it is handled here.
                RecognitionClientErrorType.SERVER_ERROR,
                RecognitionClientErrorType.UNKNOWN,
                RecognitionClientErrorType.LOCAL_RECOGNITION_ERROR -> MatchError.MATCH_ATTEMPT_FAILED
            },
            cause = clientError.cause,
            isServerError = clientError.type == RecognitionClientErrorType.SERVER_ERROR
        )
}
