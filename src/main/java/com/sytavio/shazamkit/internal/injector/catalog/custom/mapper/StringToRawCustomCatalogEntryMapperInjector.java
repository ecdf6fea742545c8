package com.sytavio.shazamkit.internal.injector.catalog.custom.mapper;

import app.functions.OneArgFunction;

import com.sytavio.shazamkit.internal.catalog.custom.mapper.StringToRawCustomCatalogEntryMapper;

public final class StringToRawCustomCatalogEntryMapperInjector {
    public static final StringToRawCustomCatalogEntryMapperInjector INSTANCE = new StringToRawCustomCatalogEntryMapperInjector();

    private StringToRawCustomCatalogEntryMapperInjector() {

    }

    public final OneArgFunction stringToRawCustomCatalogEntryMapper(){
        // Builds a new mapper on each call, each wired to the shared decoder from
        // Base64DecoderInjector.
        return new StringToRawCustomCatalogEntryMapper(Base64DecoderInjector.INSTANCE.base64Decoder());
    }
}
