package musicres;

/** Resource ids of the app's R under the names its callers use. */
public final class MusicStrings {
    private MusicStrings() {
    }
    public static final int songQueryFormat = com.elrelor.R.string.song_query_format;
}
