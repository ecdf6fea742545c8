package com.sytavio.shazamkit.internal.injector.catalog.shazam.server.mapper;

import app.functions.OneArgFunction;

import com.sytavio.shazamkit.internal.catalog.shazam.server.mapper.NoMatchExceptionErrorToRecognitionClientErrorMapper;

public final class NoMatchExceptionErrorToRecognitionClientErrorMapperInjector {
    public static final NoMatchExceptionErrorToRecognitionClientErrorMapperInjector INSTANCE = new NoMatchExceptionErrorToRecognitionClientErrorMapperInjector();

    private NoMatchExceptionErrorToRecognitionClientErrorMapperInjector() {
    }

    /**
     * Hands out the single shared mapper instance, so callers get the same object on every call.
     */
    public final OneArgFunction noMatchExceptionErrorToRecognitionClientErrorMapper() {
        return NoMatchExceptionErrorToRecognitionClientErrorMapper.INSTANCE;
    }
}
