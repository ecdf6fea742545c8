/*
 * A cache entry for a video, identified by its source page URL together with resolution. generate
 * hashes that pair into a key, and equals and hashCode compare the same pair, ignoring playUrl and
 * updateTime.
 */
package com.torlabex.download.engine.db;

import com.dalmelia.lib.uitls.HashUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class VideoCacheInfo implements Serializable {

    public String sourceWebsiteUrl;
    public String playUrl;
    public int resolution;

    public long updateTime;

    /**
     * Being transient, headers are skipped by Java serialization and come back null after
     * deserializing, because this constructor does not run then.
     */
    public transient Map<String, String> headers;

    public VideoCacheInfo() {
        headers = new HashMap<>();
    }

    public String generate() {
        // Example: URL "x" with resolution 720 hashes the string "x720", and a null URL hashes
        // "null720".
        return HashUtils.hash(sourceWebsiteUrl + resolution);
    }

    public int getMediaType() {
        // A resolution of Integer.MAX_VALUE gives media type 2; every other value gives 0.
        return resolution == Integer.MAX_VALUE ? 2 : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VideoCacheInfo that = (VideoCacheInfo) o;
        return resolution == that.resolution && Objects.equals(sourceWebsiteUrl, that.sourceWebsiteUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sourceWebsiteUrl, resolution);
    }
}
