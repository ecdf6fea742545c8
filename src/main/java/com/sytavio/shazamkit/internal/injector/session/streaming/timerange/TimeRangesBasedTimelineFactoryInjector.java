/*
 * Supplies a function that turns a ShazamMatched result into a Timeline, whose delayedResults flow
 * emits matches later.
 */
package com.sytavio.shazamkit.internal.injector.session.streaming.timerange;

import com.sytavio.shazamkit.MatchResult;
import com.sytavio.shazamkit.internal.session.streaming.timerange.Timeline;
import kotlin.jvm.functions.Function1;

import com.sytavio.shazamkit.internal.session.streaming.timerange.TimelineFactory;

public final class TimeRangesBasedTimelineFactoryInjector {
    public static final TimeRangesBasedTimelineFactoryInjector INSTANCE = new TimeRangesBasedTimelineFactoryInjector();

    private TimeRangesBasedTimelineFactoryInjector() {
    }

    public final Function1<MatchResult.ShazamMatched, Timeline> timeRangesBasedTimelineFactory() {
        // Each call returns a new TimelineFactory.
        return new TimelineFactory();
    }
}
