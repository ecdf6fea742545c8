/*
 * Singleton injector that builds a mapper from a string to a raw custom catalog entry, wiring in
 * the base64 decoder from Base64DecoderInjector.
 */
package com.sytavio.shazamkit.internal.injector.catalog.custom.mapper;

import com.sytavio.shazamkit.internal.catalog.custom.model.RawCustomCatalogEntry;
import kotlin.jvm.functions.Function1;

import com.sytavio.shazamkit.internal.catalog.custom.mapper.StringToRawCustomCatalogEntryMapper;

public final class StringToRawCustomCatalogEntryMapperInjector {
    public static final StringToRawCustomCatalogEntryMapperInjector INSTANCE = new StringToRawCustomCatalogEntryMapperInjector();

    private StringToRawCustomCatalogEntryMapperInjector() {

    }

    /**
     * Builds a new mapper on each call, though the decoder inside it is the shared one.
     */
    public final Function1<String, RawCustomCatalogEntry> stringToRawCustomCatalogEntryMapper(){
        return new StringToRawCustomCatalogEntryMapper(Base64DecoderInjector.INSTANCE.base64Decoder());
    }
}
