/*
 * Holds one constant integer identifier, assigned once when the class loads.
 */
package app.resids;

public abstract class LayoutIds {
    public static final int layoutId;

    static {
        layoutId = 2131165265;
    }
}
