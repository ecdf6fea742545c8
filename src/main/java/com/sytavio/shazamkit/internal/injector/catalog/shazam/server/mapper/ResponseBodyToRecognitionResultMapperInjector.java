package com.sytavio.shazamkit.internal.injector.catalog.shazam.server.mapper;

import app.functions.TwoArgFunction;

import com.sytavio.shazamkit.internal.catalog.shazam.server.mapper.ResponseBodyToRecognitionResultMapper;

public final class ResponseBodyToRecognitionResultMapperInjector {
    public static final ResponseBodyToRecognitionResultMapperInjector INSTANCE = new ResponseBodyToRecognitionResultMapperInjector();

    private ResponseBodyToRecognitionResultMapperInjector() {
    }

    /**
     * Builds a new result mapper on every call, but the artwork mapper wired into it is always the
     * shared singleton.
     */
    public final TwoArgFunction responseBodyToRecognitionResultMapper() {
        return new ResponseBodyToRecognitionResultMapper(ArtworkToURLMapperInjector.INSTANCE.artworkToURLMapper());
    }
}
