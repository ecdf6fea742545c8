package res;

/** Resource ids of the app's R under the names its callers use. */
public final class MenuRes {
    private MenuRes() {
    }
    public static final int ytm_podcast_detail = com.elrelor.R.menu.ytm_podcast_detail;
}
