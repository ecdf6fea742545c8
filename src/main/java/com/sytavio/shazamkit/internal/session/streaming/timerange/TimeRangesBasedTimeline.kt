/*
 * Turns one matched result into a flow that re-emits it as time-ranged items become valid or
 * expire. It starts from the first match's offset plus the signature duration, asks TimelineEvents
 * for the next event after that point, and waits the gap. It then emits the items valid at that
 * event, with their offset reset and their timestamp delayed. It repeats until no event is left or
 * the coroutine is no longer active.
 */
package com.sytavio.shazamkit.internal.session.streaming.timerange

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.isActive
import com.sytavio.shazamkit.MatchResult

internal class TimeRangesBasedTimeline(
    private val matchResult: MatchResult.ShazamMatched,
    private val timelineEvents: TimelineEvents,
    private val updateMatchOffset: (MatchResult.ShazamMatched, Double) -> MatchResult.ShazamMatched,
    private val delayMatchAudioStartTimestamp: (MatchResult.ShazamMatched, Double) -> MatchResult.ShazamMatched
) : Timeline {

    /**
     * Only the first match's offset is read. If there are no matches or that offset is null,
     * delayedResults returns an empty flow.
     */
    private val creationOffset = matchResult.matches.firstOrNull()?.offset?.toDouble()
    private val sigDurationInMs = matchResult.signature.durationInMs

    override fun delayedResults(): Flow<MatchResult.ShazamMatched> {
        val creationOffset = creationOffset ?: return emptyFlow()
        return flow {
            // With an offset of 10000 and a duration of 3000, the start is 13000. An event at
            // 20000 then gives a 7000 ms wait.
            val internalStartTimeFromOffset = creationOffset + sigDurationInMs

            if (currentCoroutineContext().isActive.not()) return@flow

            val nextEventTime = timelineEvents.findNextEventTime(internalStartTimeFromOffset) ?: return@flow
            var timeFromCurrentTimestampUntilNextEvent = nextEventTime - internalStartTimeFromOffset
            // toLong truncates any fractional milliseconds. The waits add up in sequence and are
            // not checked against a clock.
            delay(timeFromCurrentTimestampUntilNextEvent.toLong())

            var nextEventTimestamp: Double? = nextEventTime
            while (nextEventTimestamp != null) {
                val eventTimestamp = nextEventTimestamp
                val match = timelineEvents.findMatchedMediaItemsValidAt(nextEventTimestamp)
                // The offset is the event minus the duration, so offset plus duration equals the
                // event position. For example, 20000 − 3000 = 17000.
                val matchUpdated = updateMatchOffset.invoke(match, eventTimestamp - sigDurationInMs)
                // The timestamp is moved by the whole time from the signature's end to this event.
                emit(delayMatchAudioStartTimestamp.invoke(matchUpdated, eventTimestamp - internalStartTimeFromOffset))

                if (currentCoroutineContext().isActive.not()) return@flow

                // The lookup is strictly after the current event, so the loop always moves forward
                // and emits each distinct event time once.
                nextEventTimestamp = timelineEvents.findNextEventTime(eventTimestamp)
                if (nextEventTimestamp != null) {
                    timeFromCurrentTimestampUntilNextEvent = nextEventTimestamp - eventTimestamp
                    delay(timeFromCurrentTimestampUntilNextEvent.toLong())
                }
            }
        }
    }
}
