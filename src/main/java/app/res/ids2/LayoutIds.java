/*
 * Holds a single int constant, assigned once in the static initializer.
 */
package app.res.ids2;

public abstract class LayoutIds {
    public static final int layoutId;

    static {
        layoutId = 2131493803;
    }

}
