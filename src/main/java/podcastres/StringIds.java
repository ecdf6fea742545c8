package podcastres;

/** Resource ids of the app's R under the names its callers use. */
public final class StringIds {
    private StringIds() {
    }
    public static final int i = com.elrelor.R.string.i;
    public static final int j = com.elrelor.R.string.site_subscribed;
}
