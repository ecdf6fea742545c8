/*
 * Singleton injector that supplies the shared mapper from a signature and a local recognition to a
 * recognition result, typed as a Kotlin two-argument function so callers depend only on that
 * shape.
 */
package com.sytavio.shazamkit.internal.injector.catalog.custom.mapper;

import com.sytavio.shazamkit.Signature;
import com.sytavio.shazamkit.internal.catalog.custom.client.LocalRecognition;
import com.sytavio.shazamkit.internal.catalog.model.RecognitionResult;
import kotlin.jvm.functions.Function2;

import com.sytavio.shazamkit.internal.catalog.custom.mapper.LocalRecognitionToRecognitionResultMapper;

public final class LocalRecognitionToRecognitionResultMapperInjector {
    public static final LocalRecognitionToRecognitionResultMapperInjector INSTANCE = new LocalRecognitionToRecognitionResultMapperInjector();

    private LocalRecognitionToRecognitionResultMapperInjector() {
    }

    /**
     * Returns the same INSTANCE on every call, so no new mapper is built.
     */
    public final Function2<Signature, LocalRecognition, RecognitionResult> localRecognitionToRecognitionResultMapper() {
        return LocalRecognitionToRecognitionResultMapper.INSTANCE;
    }
}
