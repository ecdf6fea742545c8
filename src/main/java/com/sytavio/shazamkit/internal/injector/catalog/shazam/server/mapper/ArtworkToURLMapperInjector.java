/*
 * Hands out the shared ArtworkToURLMapper singleton as a function from Artwork to URL;
 * ResponseBodyToRecognitionResultMapperInjector calls it to wire its mapper.
 */
package com.sytavio.shazamkit.internal.injector.catalog.shazam.server.mapper;

import com.sytavio.shazamkit.internal.catalog.shazam.server.model.Artwork;
import java.net.URL;
import kotlin.jvm.functions.Function1;

import com.sytavio.shazamkit.internal.catalog.shazam.server.mapper.ArtworkToURLMapper;

public final class ArtworkToURLMapperInjector {
    public static final ArtworkToURLMapperInjector INSTANCE = new ArtworkToURLMapperInjector();

    private ArtworkToURLMapperInjector() {
    }

    /**
     * Returns the same singleton instance on every call.
     */
    public final Function1<Artwork, URL> artworkToURLMapper() {
        return ArtworkToURLMapper.INSTANCE;
    }
}
