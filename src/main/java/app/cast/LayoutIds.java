/*
 * Groups three int constants, named as layout resource ids.
 */
package app.cast;

public abstract class LayoutIds {

    public static final int ITEM_ROW = 2131493316;

    public static final int ITEM_HEADER = 2131493317;

    public static final int ITEM_FOOTER = 2131493318;
}
