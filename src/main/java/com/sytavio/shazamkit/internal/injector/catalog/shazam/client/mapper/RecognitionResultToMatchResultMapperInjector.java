package com.sytavio.shazamkit.internal.injector.catalog.shazam.client.mapper;

import app.functions.TwoArgFunction;

import com.sytavio.shazamkit.internal.catalog.shazam.client.mapper.RecognitionResultToMatchResultMapper;

public final class RecognitionResultToMatchResultMapperInjector {
    public static final RecognitionResultToMatchResultMapperInjector INSTANCE = new RecognitionResultToMatchResultMapperInjector();

    private RecognitionResultToMatchResultMapperInjector() {

    }

    /**
     * Each call builds a new mapper around a newly created MatchToMatchedMediaItemsMapper, so no
     * mapper instance is shared between callers.
     */
    public final TwoArgFunction recognitionResultToMatchResultMapper$library_release() {
        return new RecognitionResultToMatchResultMapper(
                MatchToMatchedMediaItemsMapperInjector.INSTANCE.matchToMatchedMediaItemsMapper()
        );
    }
}
