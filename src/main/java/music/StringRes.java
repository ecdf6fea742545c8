package music;

/** Resource ids of the app's R under the names its callers use. */
public final class StringRes {
    private StringRes() {
    }
    public static final int send_failed_list = com.elrelor.R.string.send_failed_list;
}
