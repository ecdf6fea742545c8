/*
 * Holds one playlist's fields and derives its behaviour from three of them. playListType decides
 * virtual, editable and favorite status; sourceType picks the API source and the podcast flag;
 * certain large id values change the editing, favorite and artwork results.
 */
package com.torlabex.download.engine.db;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.torlabex.whatsapp.sticker.sync.BaseSyncInfo;
import com.torlabex.whatsapp.sticker.util.UrlSigner;

import java.io.Serializable;
import java.util.Objects;

@Keep
public class PlayListInfo extends BaseSyncInfo implements Serializable {
    public long id;
    public int songCount;
    public String name;
    public String thirdPlaylistId;
    public String description;
    public String artworkUrl;
    public String lastPlayInfo;
    public String sourceWebsiteUrl;
    public int sourceType = 0;
    public boolean isAlbum;
    public PlayListType playListType = PlayListType.SELF;
    public int playlistMediaType = 0;
    public int orderType = 0;
    public int orderIndex = 0;

    public boolean isVideoPlaylist() {
        // Only playlistMediaType 1 counts as video; 0 and every other value do not.
        return playlistMediaType == 1;
    }

    public boolean isVirtualPlaylist() {
        // OFFLINE_VIDEO, RECENT_PLAYED and SELF are not in this set, so they count as non-virtual.
        return playListType == PlayListType.MOST_PLAYED
                || playListType == PlayListType.MOST_PLAYED_VIDEO
                || playListType == PlayListType.FAVORITE_MUSIC
                || playListType == PlayListType.FAVORITE_VIDEO
                || playListType == PlayListType.OFFLINE_MUSIC
                || playListType == PlayListType.TMDB
                || playListType == PlayListType.OTHER_VIDEOS;
    }

    @Override
    public String toString() {
        return "name: " + name + ", ytID: " + thirdPlaylistId + ", snapshot: " + artworkUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PlayListInfo that = (PlayListInfo) o;
        // Equality uses only id and thirdPlaylistId, so two instances with different names or song
        // counts are still equal. hashCode uses the same pair, and the two must change together.
        return id == that.id && Objects.equals(thirdPlaylistId, that.thirdPlaylistId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, thirdPlaylistId);
    }

    public boolean isThirdPlaylist() {
        // Needs both a non-empty third-party id and a non-zero sourceType.
        return !TextUtils.isEmpty(thirdPlaylistId) && sourceType != 0;
    }

    public boolean canEdit() {
        // Example: a SELF list with id 100 is editable, while one with id 2147483547 or higher is
        // not. Both favorite types are editable whatever their id.
        return (playListType == PlayListType.SELF && id < 2147483547L)
                || playListType == PlayListType.FAVORITE_MUSIC
                || playListType == PlayListType.FAVORITE_VIDEO;
    }

    public boolean isFavorite() {
        // Either the id 2147483645 or the FAVORITE_MUSIC type qualifies; FAVORITE_VIDEO alone does
        // not.
        return id == 2147483645L
                || playListType == PlayListType.FAVORITE_MUSIC;
    }

    public String getArtworkUrl() {
        if (id == 2147483645L) {
            // That id always gets the fixed like.webp path, whatever artworkUrl holds; other ids
            // get "" in place of null.
            return UrlSigner.prependPath("res/img/normal/like.webp");
        }
        return TextUtils.isEmpty(artworkUrl) ? "" : artworkUrl;
    }

    public String getName() {
        // replaceAll takes a regex, but " - YouTube" has no special characters, so every literal
        // occurrence is removed: "Hits - YouTube" becomes "Hits".
        return !TextUtils.isEmpty(this.name) ? this.name.replaceAll(" - YouTube", "") : "";
    }

    public boolean isPodcast() {
        return sourceType == 4;
    }

    public String getApiSource() {
        // 2 maps to spotify and 3 to apple; every other value, including 0 and the podcast value
        // 4, gives youtube.
        if (sourceType == 2) {
            return "spotify";
        } else if (sourceType == 3) {
            return "apple";
        }
        return "youtube";
    }
}
