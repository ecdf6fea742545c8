package resources;

/** Resource ids of the app's R under the names its callers use. */
public final class ArrayIds {
    private ArrayIds() {
    }
    public static final int panel_tab_titles = com.elrelor.R.array.panel_tab_titles;
}
