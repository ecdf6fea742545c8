package p1;

/**
 * All four getters return plain strings; nothing here says whether a missing value comes back null
 * or empty.
 */
public interface TrackInfo {

    /**
     * Gets the artist of the track.
     *
     * @return the artist.
     */
    String getArtist();

    /**
     * Gets the album of the track.
     *
     * @return the album.
     */
    String getAlbum();

    /**
     * Gets the title of the track.
     *
     * @return the title.
     */
    String getTitle();

    /**
     * Gets the ISRC of the track.
     *
     * @return the isrc.
     */
    String getIsrc();
}
