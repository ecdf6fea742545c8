package searchres;

/** Resource ids of the app's R under the names its callers use. */
public final class StringIds {
    private StringIds() {
    }
    public static final int d = com.elrelor.R.string.d;
    public static final int e = com.elrelor.R.string.e;
    public static final int f = com.elrelor.R.string.f;
    public static final int j = com.elrelor.R.string.j;
    public static final int m = com.elrelor.R.string.m;
}
