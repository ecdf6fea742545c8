package music;

/** Resource ids of the app's R under the names its callers use. */
public final class MenuIds {
    private MenuIds() {
    }
    public static final int ytm_artist_more = com.elrelor.R.menu.ytm_artist_more;
}
