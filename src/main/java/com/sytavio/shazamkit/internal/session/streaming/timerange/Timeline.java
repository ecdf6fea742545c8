package com.sytavio.shazamkit.internal.session.streaming.timerange;

import kotlinx.coroutines.flow.d_2;

public interface Timeline {
    d_2 delayedResults();
}
