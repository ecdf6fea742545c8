package com.sytavio.shazamkit.internal.extensions

import core.SessionCreateResult

/**
 * Only the failure side is mapped, and the success value passes through unchanged. function takes
 * a nullable Throwable, but exceptionOrNull() is never null on failure.
 */
internal fun <L, R> Result<R>.mapError(function: (Throwable?) -> L): SessionCreateResult<L, R> =
    when {
        this.isFailure -> SessionCreateResult.Failure(function(exceptionOrNull()))
        else -> SessionCreateResult.Success(getOrThrow())
    }
