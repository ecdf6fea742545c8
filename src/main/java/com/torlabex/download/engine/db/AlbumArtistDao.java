package com.torlabex.download.engine.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's albums, artists and saved songs. Saved (favourite) songs are the items of
 * playlist 2147483645; followed artists are artist rows with is_favorite set. The item selections
 * are MediaRecordDb's.
 */
public abstract class AlbumArtistDao extends MediaRecordDb {
    public static final long FAVORITE_PLAYLIST_ID = 2147483645L;

    public static boolean isMusicSaved(Context context, MusicItemInfo item) {
        // Nothing played yet (a widget placed before any song) is not saved.
        if (item == null) {
            return false;
        }
        Pair<String, String[]> selection = buildItemSelection(item);
        return countRows(context, "play_list_id=" + FAVORITE_PLAYLIST_ID + " AND " + selection.first, selection.second) > 0;
    }

    public static void setMusicSaved(Context context, MusicItemInfo item, boolean saved) {
        if (saved) {
            if (!isMusicSaved(context, item)) {
                addItemToPlaylist(context, FAVORITE_PLAYLIST_ID, item);
            }
        } else {
            deletePlaylistItem(context, FAVORITE_PLAYLIST_ID, item);
        }
    }

    private static boolean exists(Context context, android.net.Uri uri, String idColumn, String id) {
        if (id == null) {
            return false;
        }
        Cursor c = context.getContentResolver().query(uri, new String[]{"_id"}, idColumn + "=?", new String[]{id}, null);
        if (c == null) {
            return false;
        }
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    public static boolean hasArtist(Context context, String thirdArtistId) {
        return exists(context, ArtistTable.contentUri, "apple_artist_id", thirdArtistId);
    }

    public static boolean hasAlbum(Context context, String thirdAlbumId) {
        return exists(context, AlbumTable.contentUri, "album_id", thirdAlbumId);
    }

    /**
     * Adds the artist, or updates its name and picture when it is there.
     */
    public static void saveArtist(Context context, ArtistInfo artist) {
        ContentValues values = new ContentValues();
        values.put("apple_artist_id", artist.thirdArtistId);
        values.put("name", artist.name);
        values.put("artist_url", artist.avatarUrl);
        values.put("number_of_albums", artist.numOfAlbum);
        values.put("number_of_tracks", artist.numOfTrack);
        values.put("source_type", artist.apiSource);
        values.put("update_time", System.currentTimeMillis());
        if (hasArtist(context, artist.thirdArtistId)) {
            context.getContentResolver().update(ArtistTable.contentUri, values, "apple_artist_id=?", new String[]{artist.thirdArtistId});
        } else {
            values.put("create_time", System.currentTimeMillis());
            context.getContentResolver().insert(ArtistTable.contentUri, values);
        }
    }

    /**
     * Adds the album, or updates it when it is there.
     */
    public static void saveAlbum(Context context, AlbumInfo album) {
        ContentValues values = new ContentValues();
        values.put("album_id", album.thirdAlbumId);
        values.put("name", album.name);
        values.put("artist", album.artistInfo != null ? album.artistInfo.name : album.artist);
        values.put("artist_id", album.artistInfo != null ? album.artistInfo.thirdArtistId : null);
        values.put("numsongs", album.numOfSongs);
        values.put("release_date", album.releaseDate);
        values.put("album_url", album.artworkUrl);
        values.put("source_type", album.apiSource);
        values.put("update_time", System.currentTimeMillis());
        if (hasAlbum(context, album.thirdAlbumId)) {
            context.getContentResolver().update(AlbumTable.contentUri, values, "album_id=?", new String[]{album.thirdAlbumId});
        } else {
            values.put("create_time", System.currentTimeMillis());
            context.getContentResolver().insert(AlbumTable.contentUri, values);
        }
    }

    public static boolean isArtistFollowed(Context context, String thirdArtistId) {
        if (thirdArtistId == null) {
            return false;
        }
        Cursor c = context.getContentResolver().query(ArtistTable.contentUri, new String[]{"_id"},
                "apple_artist_id=? AND is_favorite=1", new String[]{thirdArtistId}, null);
        if (c == null) {
            return false;
        }
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    public static void setArtistFollowed(Context context, ArtistInfo artist, boolean followed) {
        saveArtist(context, artist);
        ContentValues values = new ContentValues();
        values.put("is_favorite", followed ? 1 : 0);
        context.getContentResolver().update(ArtistTable.contentUri, values, "apple_artist_id=?", new String[]{artist.thirdArtistId});
    }

    /**
     * The artist rows that match; sortOrder may end in a LIMIT.
     */
    public static List<ArtistInfo> queryAlbumArtists(Context context, String selection, String[] selectionArgs, String sortOrder) {
        List<ArtistInfo> artists = new ArrayList<>();
        Cursor c = context.getContentResolver().query(ArtistTable.contentUri, ArtistTable.projection, selection, selectionArgs, sortOrder);
        if (c == null) {
            return artists;
        }
        try {
            while (c.moveToNext()) {
                ArtistInfo artist = new ArtistInfo();
                artist.id = c.getLong(c.getColumnIndexOrThrow("_id"));
                artist.thirdArtistId = c.getString(c.getColumnIndexOrThrow("apple_artist_id"));
                artist.name = c.getString(c.getColumnIndexOrThrow("name"));
                artist.avatarUrl = c.getString(c.getColumnIndexOrThrow("artist_url"));
                artist.numOfAlbum = c.getInt(c.getColumnIndexOrThrow("number_of_albums"));
                artist.numOfTrack = c.getInt(c.getColumnIndexOrThrow("number_of_tracks"));
                String source = c.getString(c.getColumnIndexOrThrow("source_type"));
                if (source != null) {
                    artist.apiSource = source;
                }
                artists.add(artist);
            }
        } finally {
            c.close();
        }
        return artists;
    }
}
