/*
 * Holds a switch, off by default, that gates info logs under the ShazamKit tag.
 */
package com.sytavio.shazamkit.internal.log

import android.util.Log

internal object ShazamKitLogger {
    private var isLoggingEnabled = false

    fun disableLogging() {
        isLoggingEnabled = false
    }

    fun enableLogging() {
        isLoggingEnabled = true
    }

    /**
     * The block runs only when logging is enabled, so the message is not built otherwise.
     */
    fun lazyLog(block: () -> String) {
        if (isLoggingEnabled) {
            Log.i("ShazamKit", block())
        }
    }
}
