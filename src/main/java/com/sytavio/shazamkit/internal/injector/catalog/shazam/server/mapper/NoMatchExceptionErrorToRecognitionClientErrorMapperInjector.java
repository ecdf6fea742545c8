/*
 * Exposes the NoMatchExceptionErrorToRecognitionClientErrorMapper singleton as a function that
 * turns a list of server Exceptions into one RecognitionClientError. Callers reach it through
 * INSTANCE, because the private constructor stops any other instance being made.
 */
package com.sytavio.shazamkit.internal.injector.catalog.shazam.server.mapper;

import com.sytavio.shazamkit.internal.catalog.shazam.server.model.Exceptions;
import com.sytavio.shazamkit.internal.catalog.shazam.client.RecognitionClientError;
import java.util.List;
import kotlin.jvm.functions.Function1;

import com.sytavio.shazamkit.internal.catalog.shazam.server.mapper.NoMatchExceptionErrorToRecognitionClientErrorMapper;

public final class NoMatchExceptionErrorToRecognitionClientErrorMapperInjector {
    public static final NoMatchExceptionErrorToRecognitionClientErrorMapperInjector INSTANCE = new NoMatchExceptionErrorToRecognitionClientErrorMapperInjector();

    private NoMatchExceptionErrorToRecognitionClientErrorMapperInjector() {
    }

    /**
     * Every call returns the same shared mapper instead of building a new one.
     */
    public final Function1<List<? extends Exceptions>, RecognitionClientError> noMatchExceptionErrorToRecognitionClientErrorMapper() {
        return NoMatchExceptionErrorToRecognitionClientErrorMapper.INSTANCE;
    }
}
