package com.torlabex.download.engine.util;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.dalmelia.lib.logger.SLogger;

/**
 * Reads the tags (title, artist, album, genre, date) of a local audio file.
 */
public final class MetadataParser {

    private MetadataParser() {
    }

    /** The tags of the file, or null when it can't be read. */
    public static MusicParserMetadata parse(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            MusicParserMetadata metadata = new MusicParserMetadata();
            metadata.track = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            metadata.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            metadata.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            metadata.genres = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
            metadata.releaseDate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
            return metadata;
        } catch (Exception e) {
            SLogger.w("read tags error, path: " + path, e);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignore) {
            }
        }
    }

    public static class MusicParserMetadata {
        public String track;
        public String artist;
        public String album;
        public String genres;
        public String releaseDate;

        /** True when the file has at least a title or an artist. */
        public boolean isValid() {
            return !TextUtils.isEmpty(track) || !TextUtils.isEmpty(artist);
        }
    }
}
