package com.sytavio.shazamkit.internal.injector.catalog.custom.mapper;

import app.functions.TwoArgFunction;

import com.sytavio.shazamkit.internal.catalog.custom.mapper.LocalRecognitionToRecognitionResultMapper;

public final class LocalRecognitionToRecognitionResultMapperInjector {
    public static final LocalRecognitionToRecognitionResultMapperInjector INSTANCE = new LocalRecognitionToRecognitionResultMapperInjector();

    private LocalRecognitionToRecognitionResultMapperInjector() {
    }

    /**
     * Every call returns the same LocalRecognitionToRecognitionResultMapper.INSTANCE, so all
     * callers share one mapper object.
     */
    public final TwoArgFunction localRecognitionToRecognitionResultMapper() {
        return LocalRecognitionToRecognitionResultMapper.INSTANCE;
    }
}
