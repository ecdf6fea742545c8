package res;

/** Resource ids of the app's R under the names its callers use. */
public final class ColorIds {
    private ColorIds() {
    }
    public static final int bottomActionDefaultColor = com.elrelor.R.color.bottom_action_default_color;
    public static final int defaultMainColor = com.elrelor.R.color.default_main_color;
}
