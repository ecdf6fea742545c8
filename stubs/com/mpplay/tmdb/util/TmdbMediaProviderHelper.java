package com.mpplay.tmdb.util;

import com.mpplay.tmdb.base.AbsTmdbMediaProvider;

/**
 * Stand-in for the media-library module's provider lookup. No network share or media server is
 * connected in this build, so no media source has a provider.
 */
public abstract class TmdbMediaProviderHelper {
    public static AbsTmdbMediaProvider get(int videoSourceId) {
        return null;
    }
}
