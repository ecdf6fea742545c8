package podcastres;

/** Resource ids of the app's R under the names its callers use. */
public final class LayoutIds {
    private LayoutIds() {
    }
    public static final int q = com.elrelor.R.layout.q;
}
