package podcastres;

/** Resource ids of the app's R under the names its callers use. */
public final class DrawableIds {
    private DrawableIds() {
    }
    public static final int c = com.elrelor.R.drawable.c;
}
