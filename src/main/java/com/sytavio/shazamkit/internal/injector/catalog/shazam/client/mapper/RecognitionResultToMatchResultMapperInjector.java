/*
 * Singleton injector that builds a mapper from a recognition result and its signature to a match
 * result, composing it with a fresh match-to-media-items mapper.
 */
package com.sytavio.shazamkit.internal.injector.catalog.shazam.client.mapper;

import com.sytavio.shazamkit.internal.catalog.model.RecognitionResult;
import com.sytavio.shazamkit.Signature;
import com.sytavio.shazamkit.MatchResult;
import kotlin.jvm.functions.Function2;

import com.sytavio.shazamkit.internal.catalog.shazam.client.mapper.RecognitionResultToMatchResultMapper;

public final class RecognitionResultToMatchResultMapperInjector {
    public static final RecognitionResultToMatchResultMapperInjector INSTANCE = new RecognitionResultToMatchResultMapperInjector();

    private RecognitionResultToMatchResultMapperInjector() {

    }

    /**
     * Each call builds a new outer mapper and a new inner mapper from
     * MatchToMatchedMediaItemsMapperInjector.
     */
    public final Function2<RecognitionResult, Signature, MatchResult> recognitionResultToMatchResultMapper() {
        return new RecognitionResultToMatchResultMapper(
                MatchToMatchedMediaItemsMapperInjector.INSTANCE.matchToMatchedMediaItemsMapper()
        );
    }
}
