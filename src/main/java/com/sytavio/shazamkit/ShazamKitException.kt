/*
 * Carries an InternalError whose name becomes the message, plus an optional cause.
 */
package com.sytavio.shazamkit

class ShazamKitException internal constructor(
    val internalError: InternalError,
    override val cause: Throwable?
) : Exception(internalError.name, cause)
