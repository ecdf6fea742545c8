package app.resources;

/** Resource ids of the app's R under the names its callers use. */
public final class LibraryViewIds {
    private LibraryViewIds() {
    }
    public static final int librarySongView = com.elrelor.R.id.library_song_view;
}
