package com.sytavio.shazamkit.internal.catalog

/**
 * Outcome of one recognition request inside the kit: a value, or an error of the layer's own kind.
 */
internal sealed class SessionCreateResult<out T, out E> {
    data class Success<T>(val value: T) : SessionCreateResult<T, Nothing>()
    data class Error<E>(val error: E) : SessionCreateResult<Nothing, E>()
}
