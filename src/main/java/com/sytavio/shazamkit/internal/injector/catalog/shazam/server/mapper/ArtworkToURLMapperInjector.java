package com.sytavio.shazamkit.internal.injector.catalog.shazam.server.mapper;

import app.functions.OneArgFunction;

import com.sytavio.shazamkit.internal.catalog.shazam.server.mapper.ArtworkToURLMapper;

public final class ArtworkToURLMapperInjector {
    public static final ArtworkToURLMapperInjector INSTANCE = new ArtworkToURLMapperInjector();

    private ArtworkToURLMapperInjector() {
    }

    /**
     * Returns the shared singleton mapper, so every caller gets the same object.
     */
    public final OneArgFunction artworkToURLMapper() {
        return ArtworkToURLMapper.INSTANCE;
    }
}
