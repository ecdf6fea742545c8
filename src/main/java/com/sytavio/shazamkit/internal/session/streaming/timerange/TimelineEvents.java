/*
 * Finds the matched media items valid at a time, and the next event time, which may be null.
 */
package com.sytavio.shazamkit.internal.session.streaming.timerange;

import com.sytavio.shazamkit.MatchResult;

public interface TimelineEvents {
    MatchResult.ShazamMatched findMatchedMediaItemsValidAt(double time);

    Double findNextEventTime(double time);
}
