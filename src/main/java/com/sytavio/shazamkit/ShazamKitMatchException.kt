/*
 * Carries a MatchError whose name becomes the message, plus an optional cause.
 */
package com.sytavio.shazamkit

class ShazamKitMatchException internal constructor(
    val matchError: MatchError,
    override val cause: Throwable?
) : Exception(matchError.name, cause)
