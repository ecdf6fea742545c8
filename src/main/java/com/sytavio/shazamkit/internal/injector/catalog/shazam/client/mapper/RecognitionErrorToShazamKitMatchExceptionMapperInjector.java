package com.sytavio.shazamkit.internal.injector.catalog.shazam.client.mapper;

import app.functions.OneArgFunction;

import com.sytavio.shazamkit.internal.catalog.shazam.client.mapper.RecognitionErrorToShazamKitMatchExceptionMapper;

public final class RecognitionErrorToShazamKitMatchExceptionMapperInjector {
    public static final RecognitionErrorToShazamKitMatchExceptionMapperInjector INSTANCE = new RecognitionErrorToShazamKitMatchExceptionMapperInjector();

    private RecognitionErrorToShazamKitMatchExceptionMapperInjector() {}

    public final OneArgFunction recognitionErrorToShazamKitMatchExceptionMapper(){
        // Returns the mapper's shared INSTANCE, so every caller gets one object rather than a new
        // mapper.
        return RecognitionErrorToShazamKitMatchExceptionMapper.INSTANCE;
    }
}
