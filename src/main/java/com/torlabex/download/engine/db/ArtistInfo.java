/*
 * A serializable, comparable artist record whose identity is its third-party artist id. The
 * two-argument constructor works out the API source from the form of that id, while the
 * no-argument one leaves the "youtube" default. Sorting orders artists by name in reverse.
 */
package com.torlabex.download.engine.db;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.torlabex.download.engine.model.ApiSource;

import java.io.Serializable;
import java.util.Objects;

@Keep
public class ArtistInfo implements Comparable<ArtistInfo>, Serializable {

    public ArtistInfo() { }

    public ArtistInfo(String thirdArtistId, String name) {
        this.thirdArtistId = thirdArtistId;
        this.name = name;
        this.apiSource = getApiSourceByThirdId(thirdArtistId);
    }

    /**
     * Same mapping as AlbumInfo: "sp_" prefix gives spotify, all digits gives apple, other text
     * gives youtube, empty gives "".
     */
    public static @ApiSource String getApiSourceByThirdId(String thirdId) {
        if (TextUtils.isEmpty(thirdId)) {
            return "";
        }
        if (thirdId.startsWith("sp_")) {
            return "spotify";
        } else if (thirdId.matches("\\d+")) {
            return "apple";
        } else {
            return "youtube";
        }
    }

    public long id;
    public String thirdArtistId;
    public String name;
    public String avatarUrl;
    public int numOfAlbum;
    public int numOfTrack;
    public int followerCount;
    public String description;
    public String apiSource = "youtube";

    @Override
    public ArtistInfo clone() {
        ArtistInfo clone = new ArtistInfo();
        clone.thirdArtistId = this.thirdArtistId;
        clone.name = this.name;
        clone.avatarUrl = this.avatarUrl;
        clone.followerCount = this.followerCount;
        clone.apiSource = this.apiSource;

        return clone;
    }

    private String getName() {
        return TextUtils.isEmpty(name) ? "" : name;
    }

    @Override
    public int compareTo(ArtistInfo o) {
        return o.getName().compareTo(getName());
    }

    /**
     * Identity is the thirdArtistId alone; name and counts do not affect equality or the hash.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ArtistInfo that = (ArtistInfo) o;
        return Objects.equals(thirdArtistId, that.thirdArtistId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(thirdArtistId);
    }

    @Override
    public String toString() {
        return "ArtistInfo{" +
                "thirdArtistId='" + thirdArtistId + '\'' +
                ", name='" + name + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", numOfAlbum=" + numOfAlbum +
                ", numOfTrack=" + numOfTrack +
                '}';
    }
}
