package com.sytavio.shazamkit.internal.injector

import com.sytavio.shazamkit.internal.TimeProvider

internal object TimeProviderInjector {
    private val systemTimeProvider = object : TimeProvider {
        override val nowMs: Long
            get() = System.currentTimeMillis()
    }

    fun timeProvider(): TimeProvider = systemTimeProvider
}
