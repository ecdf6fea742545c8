package com.sytavio.shazamkit

import com.sytavio.shazamkit.internal.OffsetTimestamp

/**
 * A signature of [durationInMs] of audio whose first sample was recorded at [timeCreatedInMsUTC].
 */
class Signature internal constructor(
    private val signature: ByteArray,
    duration: Long,
    internal val sampleStartTimeMs: OffsetTimestamp,
) {
    val durationInMs: Long = duration

    internal val timeCreatedInMsUTC: OffsetTimestamp
        get() = sampleStartTimeMs

    fun bytes(): ByteArray = signature.copyOf()
}
