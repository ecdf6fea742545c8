/*
 * Rethrows the throwable only if it is a CancellationException, otherwise returns normally.
 */
package com.sytavio.shazamkit.internal.extensions

import java.util.concurrent.CancellationException

internal fun Throwable.throwIfCancellationException() {
    if (this is CancellationException) {
        throw this
    }
}
