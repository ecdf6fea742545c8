package com.sytavio.shazamkit.internal.injector.session.streaming.timerange;

import app.functions.OneArgFunction;

import com.sytavio.shazamkit.internal.session.streaming.timerange.TimelineFactory;

public final class TimeRangesBasedTimelineFactoryInjector {
    public static final TimeRangesBasedTimelineFactoryInjector INSTANCE = new TimeRangesBasedTimelineFactoryInjector();

    private TimeRangesBasedTimelineFactoryInjector() {
    }

    /**
     * The method name differs from the class it builds: it returns a new TimelineFactory per call.
     */
    public final OneArgFunction timeRangesBasedTimelineFactory() {
        return new TimelineFactory();
    }
}
