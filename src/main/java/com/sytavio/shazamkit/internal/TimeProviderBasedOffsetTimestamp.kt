/*
 * Stores a millisecond timestamp and reports timestampInMs minus the provider's current time, so
 * 5000 at now 4200 gives 800. add returns a new instance, and equality ignores the provider.
 */
package com.sytavio.shazamkit.internal

internal class TimeProviderBasedOffsetTimestamp (
    private val timeProvider: TimeProvider,
    private var timestampInMs: Long): OffsetTimestamp {
    override fun add(value: Double): OffsetTimestamp {
        // toLong truncates, so adding 1.9 moves the timestamp by only 1 ms.
        return TimeProviderBasedOffsetTimestamp(timeProvider, timestampInMs + value.toLong())
    }

    override fun getTimePassedSinceTimestampInMs(): Long {
        return timestampInMs - timeProvider.nowMs
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TimeProviderBasedOffsetTimestamp

        if (timestampInMs != other.timestampInMs) return false

        return true
    }

    override fun hashCode(): Int {
        return timestampInMs.hashCode()
    }
}
