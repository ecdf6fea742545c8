/*
 * Singleton injector that creates a new mapper from a match to a ShazamMatch on each call, typed
 * as a Kotlin one-argument function.
 */
package com.sytavio.shazamkit.internal.injector.catalog.shazam.client.mapper;

import com.sytavio.shazamkit.internal.catalog.model.Match;
import com.sytavio.shazamkit.ShazamMatch;
import kotlin.jvm.functions.Function1;

import com.sytavio.shazamkit.internal.catalog.shazam.client.mapper.MatchToMatchedMediaItemsMapper;

public final class MatchToMatchedMediaItemsMapperInjector {
    public static final MatchToMatchedMediaItemsMapperInjector INSTANCE = new MatchToMatchedMediaItemsMapperInjector();

    private MatchToMatchedMediaItemsMapperInjector() {

    }

    /**
     * RecognitionResultToMatchResultMapperInjector calls this to build its inner mapper.
     */
    public final Function1<Match, ShazamMatch> matchToMatchedMediaItemsMapper(){
        return new MatchToMatchedMediaItemsMapper();

    }
}
