package Q1;

/** Resource ids of the app's R under the names its callers use. */
public final class DrawableIds {
    private DrawableIds() {
    }
    public static final int ic_repeat_list = com.elrelor.R.drawable.ic_repeat_list;
    public static final int ic_repeat_one = com.elrelor.R.drawable.ic_repeat_one;
    public static final int ic_repeat_shuffle = com.elrelor.R.drawable.ic_repeat_shuffle;
    public static final int snapshot_placeholder = com.elrelor.R.drawable.snapshot_placeholder;
}
