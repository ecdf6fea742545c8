/*
 * Builds the time-range match filter, a ShazamMatched-to-ShazamMatched function, and wires it with
 * a remover from MatchedMediaItemRemoverInjector.
 */
package com.sytavio.shazamkit.internal.injector.session.streaming.timerange;

import com.sytavio.shazamkit.MatchResult;
import kotlin.jvm.functions.Function1;

import com.sytavio.shazamkit.internal.injector.session.streaming.MatchedMediaItemRemoverInjector;
import com.sytavio.shazamkit.internal.session.streaming.timerange.TimeRangedMatchFilter;

public final class TimeRangedMatchFilterInjector {
    public static final TimeRangedMatchFilterInjector INSTANCE = new TimeRangedMatchFilterInjector();

    private TimeRangedMatchFilterInjector() {
    }

    public final Function1<MatchResult.ShazamMatched, MatchResult.ShazamMatched> timeRangedMatchFilter() {
        // A new filter and a new remover are created on every call.
        return new TimeRangedMatchFilter(MatchedMediaItemRemoverInjector.INSTANCE.matchedMediaItemRemover());
    }
}
