package com.sytavio.shazamkit

/**
 * [start, endExclusive), in seconds for time ranges.
 */
data class SemiClosedFloatRange(val start: Double, val endExclusive: Double)
