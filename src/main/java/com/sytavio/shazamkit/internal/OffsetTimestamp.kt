package com.sytavio.shazamkit.internal

/**
 * A wall-clock time in ms that can be moved on.
 */
interface OffsetTimestamp {
    fun add(value: Double): OffsetTimestamp
    fun getTimePassedSinceTimestampInMs(): Long
}
