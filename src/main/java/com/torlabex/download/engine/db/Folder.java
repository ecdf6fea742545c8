package com.torlabex.download.engine.db;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.Objects;

/**
 * One folder of the library: its path, display name and how many media it holds. Two folders
 * are the same when their paths are; folders order by how many media they hold.
 */
@Keep
public class Folder implements Serializable, Comparable<Folder> {
    public String path;
    public String name;
    public int mediaCount;
    public boolean isHide;
    public int videoSourceId;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Folder)) {
            return false;
        }
        return Objects.equals(path, ((Folder) o).path);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(path);
    }

    /** Folders order by how many media they hold. */
    @Override
    public int compareTo(Folder other) {
        return Integer.compare(mediaCount, other.mediaCount);
    }
}
