/*
 * Singleton injector that supplies the shared mapper turning a recognition error into a
 * ShazamKitMatchException, as a Kotlin one-argument function.
 */
package com.sytavio.shazamkit.internal.injector.catalog.shazam.client.mapper;

import com.sytavio.shazamkit.internal.catalog.model.RecognitionError;
import com.sytavio.shazamkit.ShazamKitMatchException;
import kotlin.jvm.functions.Function1;

import com.sytavio.shazamkit.internal.catalog.shazam.client.mapper.RecognitionErrorToShazamKitMatchExceptionMapper;

public final class RecognitionErrorToShazamKitMatchExceptionMapperInjector {
    public static final RecognitionErrorToShazamKitMatchExceptionMapperInjector INSTANCE = new RecognitionErrorToShazamKitMatchExceptionMapperInjector();

    private RecognitionErrorToShazamKitMatchExceptionMapperInjector() {}

    /**
     * Hands back the mapper's INSTANCE on every call, and the private constructor keeps this
     * injector a singleton too.
     */
    public final Function1<RecognitionError, ShazamKitMatchException> recognitionErrorToShazamKitMatchExceptionMapper(){
        return RecognitionErrorToShazamKitMatchExceptionMapper.INSTANCE;
    }
}
