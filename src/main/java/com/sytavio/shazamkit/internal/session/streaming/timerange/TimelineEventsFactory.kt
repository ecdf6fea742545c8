/*
 * Creates a new MatchBasedTimelineEvents from each matched result it is given.
 */
package com.sytavio.shazamkit.internal.session.streaming.timerange

import com.sytavio.shazamkit.MatchResult

internal class TimelineEventsFactory : (MatchResult.ShazamMatched) -> TimelineEvents {

    override fun invoke(match: MatchResult.ShazamMatched): TimelineEvents {
        return MatchBasedTimelineEvents(match)
    }
}
