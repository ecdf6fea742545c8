/*
 * Wires each matched result into a new TimeRangesBasedTimeline, supplying its own
 * MatchBasedTimelineEvents, a MatchOffsetUpdater and a MatchAudioStartTimeStampDelayer.
 */
package com.sytavio.shazamkit.internal.session.streaming.timerange

import com.sytavio.shazamkit.MatchResult

internal class TimelineFactory : (MatchResult.ShazamMatched) -> Timeline {

    override fun invoke(match: MatchResult.ShazamMatched): Timeline {
        return TimeRangesBasedTimeline(
            matchResult = match,
            timelineEvents = MatchBasedTimelineEvents(match),
            updateMatchOffset = MatchOffsetUpdater(),
            delayMatchAudioStartTimestamp = MatchAudioStartTimeStampDelayer()
        )
    }
}
