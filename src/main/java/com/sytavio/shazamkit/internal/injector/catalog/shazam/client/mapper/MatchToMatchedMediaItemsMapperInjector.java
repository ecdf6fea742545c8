package com.sytavio.shazamkit.internal.injector.catalog.shazam.client.mapper;

import app.functions.OneArgFunction;

import com.sytavio.shazamkit.internal.catalog.shazam.client.mapper.MatchToMatchedMediaItemsMapper;

public final class MatchToMatchedMediaItemsMapperInjector {
    public static final MatchToMatchedMediaItemsMapperInjector INSTANCE = new MatchToMatchedMediaItemsMapperInjector();

    private MatchToMatchedMediaItemsMapperInjector() {

    }

    public final OneArgFunction matchToMatchedMediaItemsMapper(){
        // A new mapper on each call; RecognitionResultToMatchResultMapperInjector calls this to
        // build its own mapper.
        return new MatchToMatchedMediaItemsMapper();

    }
}
