package com.mpplay.tmdb.base;

import java.io.InputStream;

/**
 * Stand-in for the media-library module's media-source providers (network shares and media
 * servers, which are devices and servers not rebuilt here): a provider opens a file of its
 * source by path.
 */
public abstract class AbsTmdbMediaProvider {

    public static class TmdbFileInputStream {
        public InputStream inputStream;
    }

    public abstract TmdbFileInputStream open(String path);
}
