/*
 * Maps the server's error entries to a client error by reading only the first entry's code. The
 * two known signature codes map to their specific types. Anything else becomes UNKNOWN, including
 * an empty list or a null code.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.server.mapper

import com.sytavio.shazamkit.internal.catalog.shazam.client.RecognitionClientError
import com.sytavio.shazamkit.internal.catalog.shazam.client.RecognitionClientErrorType
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.Exceptions

internal object NoMatchExceptionErrorToRecognitionClientErrorMapper : (List<Exceptions>) -> RecognitionClientError {

    override fun invoke(exceptions: List<Exceptions>): RecognitionClientError {
        val error = when ( exceptions.firstOrNull()?.code) {
            INVALID_SIG_CODE -> RecognitionClientErrorType.INVALID_SIGNATURE
            INVALID_SIG_DURATION_CODE -> RecognitionClientErrorType.INVALID_SIGNATURE_DURATION
            else -> RecognitionClientErrorType.UNKNOWN
        }

        return RecognitionClientError(error)
    }

    private const val INVALID_SIG_CODE = "sh.001"

    private const val INVALID_SIG_DURATION_CODE = "sh.002"
}
