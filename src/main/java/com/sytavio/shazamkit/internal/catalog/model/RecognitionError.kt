package com.sytavio.shazamkit.internal.catalog.model

import com.sytavio.shazamkit.MatchError

/**
 * A failed recognition. A server error is worth retrying with a longer signature.
 */
internal data class RecognitionError(
    val matchError: MatchError,
    val cause: Throwable?,
    val isServerError: Boolean,
) {
    val isRecoverable: Boolean
        get() = isServerError
}
