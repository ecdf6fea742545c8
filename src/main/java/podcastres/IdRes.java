package podcastres;

/** Resource ids of the app's R under the names its callers use. */
public final class IdRes {
    private IdRes() {
    }
    public static final int H = com.elrelor.R.id.h;
    public static final int I = com.elrelor.R.id.i;
    public static final int J = com.elrelor.R.id.j;
    public static final int L = com.elrelor.R.id.l;
    public static final int f = com.elrelor.R.id.f;
    public static final int n = com.elrelor.R.id.n;
}
