/*
 * Lets `in` test a Double against a half-open range: start included, end excluded.
 */
package com.sytavio.shazamkit.internal.extensions

import com.sytavio.shazamkit.SemiClosedFloatRange

internal operator fun SemiClosedFloatRange.contains(value: Double): Boolean = start <= value && value < endExclusive
