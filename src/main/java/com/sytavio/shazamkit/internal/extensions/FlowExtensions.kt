/*
 * Merges two flows of the same type into one, collecting both at once so their items interleave as
 * emitted.
 */
package com.sytavio.shazamkit.internal.extensions

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flattenMerge
import kotlinx.coroutines.flow.flowOf

@ExperimentalCoroutinesApi
internal infix fun <T> Flow<T>.flattenMergeWith(other: Flow<T>) = flowOf(this, other).flattenMerge(2)
