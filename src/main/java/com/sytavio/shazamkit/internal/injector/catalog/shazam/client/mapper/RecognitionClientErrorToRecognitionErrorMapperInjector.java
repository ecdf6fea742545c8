/*
 * Singleton injector that supplies the shared mapper converting a recognition client error into a
 * recognition error, exposed as a Kotlin one-argument function.
 */
package com.sytavio.shazamkit.internal.injector.catalog.shazam.client.mapper;

import com.sytavio.shazamkit.internal.catalog.shazam.client.RecognitionClientError;
import com.sytavio.shazamkit.internal.catalog.model.RecognitionError;
import kotlin.jvm.functions.Function1;

import com.sytavio.shazamkit.internal.catalog.shazam.client.mapper.RecognitionClientErrorToRecognitionErrorMapper;

public final class RecognitionClientErrorToRecognitionErrorMapperInjector {
    public static final RecognitionClientErrorToRecognitionErrorMapperInjector INSTANCE = new RecognitionClientErrorToRecognitionErrorMapperInjector();

    private RecognitionClientErrorToRecognitionErrorMapperInjector() {

    }

    /**
     * Returns the mapper's INSTANCE, so every caller shares one object rather than getting a new
     * one.
     */
    public final Function1<RecognitionClientError, RecognitionError> recognitionClientErrorToRecognitionErrorMapper(){
        return RecognitionClientErrorToRecognitionErrorMapper.INSTANCE;

    }
}
