/*
 * Builds the mapper that turns a query Signature and a server ResponseBody into a
 * RecognitionResult. It takes its artwork-to-URL step from ArtworkToURLMapperInjector.
 */
package com.sytavio.shazamkit.internal.injector.catalog.shazam.server.mapper;

import com.sytavio.shazamkit.Signature;
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.ResponseBody;
import com.sytavio.shazamkit.internal.catalog.model.RecognitionResult;
import kotlin.jvm.functions.Function2;

import com.sytavio.shazamkit.internal.catalog.shazam.server.mapper.ResponseBodyToRecognitionResultMapper;

public final class ResponseBodyToRecognitionResultMapperInjector {
    public static final ResponseBodyToRecognitionResultMapperInjector INSTANCE = new ResponseBodyToRecognitionResultMapperInjector();

    private ResponseBodyToRecognitionResultMapperInjector() {
    }

    public final Function2<Signature, ResponseBody, RecognitionResult> responseBodyToRecognitionResultMapper() {
        // A new mapper is created on each call, while the artwork mapper it wraps is the shared
        // singleton.
        return new ResponseBodyToRecognitionResultMapper(ArtworkToURLMapperInjector.INSTANCE.artworkToURLMapper());
    }
}
