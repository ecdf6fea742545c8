/*
 * Converts a Kotlin Result into a ShazamKitResult: failures become Failure with the mapped
 * throwable, successes pass through unchanged.
 */
package com.sytavio.shazamkit.internal.extensions

import com.sytavio.shazamkit.ShazamKitResult

internal fun <L, R> Result<R>.mapError(function: (Throwable?) -> L): ShazamKitResult<L, R> =
    when {
        this.isFailure -> ShazamKitResult.Failure(function(exceptionOrNull()))
        else -> ShazamKitResult.Success(getOrThrow())
    }
