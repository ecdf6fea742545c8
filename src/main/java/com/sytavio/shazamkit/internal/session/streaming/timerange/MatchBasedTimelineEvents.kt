/*
 * Turns one matched result into a timeline of events. On construction it splits the matches into
 * those with time ranges and those without, and records each range's start and end, converted from
 * seconds to milliseconds, as event times. findMatchedMediaItemsValidAt maps a millisecond
 * position back to seconds and keeps the ranged matches that contain it. findNextEventTime lets a
 * caller step from one recorded boundary to the next.
 */
package com.sytavio.shazamkit.internal.session.streaming.timerange

import com.sytavio.shazamkit.internal.extensions.contains
import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.ShazamMatch

private typealias MillisFromStart = Double

internal class MatchBasedTimelineEvents(private val originalMatch: MatchResult.ShazamMatched) : TimelineEvents {

    /**
     * These are sets, so ranges that share a boundary produce one event, not two.
     */
    private val ingressTimes: MutableSet<MillisFromStart> = mutableSetOf()
    private val egressTimes: MutableSet<MillisFromStart> = mutableSetOf()
    private val timeRangedMatchedMediaItems: MutableList<ShazamMatch> = mutableListOf()
    private val alwaysValidMatchedMediaItems: MutableList<ShazamMatch> = mutableListOf()

    init {
        originalMatch.matches.forEach { match ->
            if (match.timeRanges.isNotEmpty()) {
                timeRangedMatchedMediaItems.add(match)
                match.timeRanges.forEach { timeRange ->
                    ingressTimes.add(timeRange.start.secondsToMillis())
                    egressTimes.add(timeRange.endExclusive.secondsToMillis())
                }
            } else {
                alwaysValidMatchedMediaItems.add(match)
            }
        }
    }

    private fun Double.millisToSeconds(): Double = this / 1000

    private fun Double.secondsToMillis(): Double = this * 1000

    override fun findMatchedMediaItemsValidAt(millisFromStart: Double): MatchResult.ShazamMatched {
        val timeRangedValid = timeRangedMatchedMediaItems.filter { match ->
            match.timeRanges.any {
                it.contains(millisFromStart.millisToSeconds())
            }
        }

        // Matches without ranges are appended at every position, so they are never dropped. The
        // original signature is kept.
        return MatchResult.ShazamMatched(
            matches = timeRangedValid + alwaysValidMatchedMediaItems,
            signature = originalMatch.signature
        )
    }

    override fun findNextEventTime(afterMillisFromStart: Double): MillisFromStart? {
        // Starts and ends are merged into one list, and the comparison is strict. With events
        // {2000, 5000}, asking after 2000 gives 5000, and asking after 5000 gives null.
        return (ingressTimes + egressTimes)
            .sorted()
            .firstOrNull { it > afterMillisFromStart }
    }
}
