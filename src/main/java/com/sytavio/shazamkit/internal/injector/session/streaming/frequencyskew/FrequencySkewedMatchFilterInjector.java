/*
 * Builds the frequency-skew match filter, a ShazamMatched-to-ShazamMatched function, and gives it
 * a remover from MatchedMediaItemRemoverInjector.
 */
package com.sytavio.shazamkit.internal.injector.session.streaming.frequencyskew;

import com.sytavio.shazamkit.MatchResult;
import kotlin.jvm.functions.Function1;

import com.sytavio.shazamkit.internal.injector.session.streaming.MatchedMediaItemRemoverInjector;
import com.sytavio.shazamkit.internal.session.streaming.frequencyskew.FrequencySkewedMatchFilter;

public final class FrequencySkewedMatchFilterInjector {
    public static final FrequencySkewedMatchFilterInjector INSTANCE = new FrequencySkewedMatchFilterInjector();

    private FrequencySkewedMatchFilterInjector() {
    }

    public final Function1<MatchResult.ShazamMatched, MatchResult.ShazamMatched> frequencySkewedMatchFilter() {
        // Every call builds a new filter around a new remover, so two filters never share a
        // remover.
        return new FrequencySkewedMatchFilter(MatchedMediaItemRemoverInjector.INSTANCE.matchedMediaItemRemover());
    }
}
