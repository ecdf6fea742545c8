package com.sytavio.shazamkit

/**
 * Outcome of creating a kit object: the object, or the reason it could not be made.
 */
sealed class ShazamKitResult<out E, out T> {
    data class Success<T>(val data: T) : ShazamKitResult<Nothing, T>()
    data class Failure<E>(val reason: E) : ShazamKitResult<E, Nothing>()
}
