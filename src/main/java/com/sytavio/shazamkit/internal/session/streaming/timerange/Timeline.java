/*
 * Gives match results as a Kotlin Flow that emits them later, tied to a timeline.
 */
package com.sytavio.shazamkit.internal.session.streaming.timerange;

import com.sytavio.shazamkit.MatchResult;

import kotlinx.coroutines.flow.Flow;

public interface Timeline {
    Flow<MatchResult.ShazamMatched> delayedResults();
}
