/*
 * Holds two layout int constants set in a static initializer and two array IDs read from the
 * generated R.array class.
 */
package p3;

public abstract class LayoutIds {
    public static final int layoutItem;
    public static final int layoutRoot;

    static {
        layoutRoot = 2130903103;
        layoutItem = 2130903104;
    }
    /**
     * Initialized directly from R.array fields rather than inside the static block.
     */
    public static final int fakeUiTitles = com.elrelor.R.array.fake_ui_titles;
    public static final int tabTitles = com.elrelor.R.array.tab_titles;
}
