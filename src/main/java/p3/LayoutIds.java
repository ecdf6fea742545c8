package p3;

public abstract class LayoutIds {
    public static final int layoutItem;
    public static final int layoutRoot;

    static {
        // Set in a static block, so these are read at run time, not inlined.
        layoutRoot = 2130903103;
        layoutItem = 2130903104;
    }
}
