/*
 * Holds one constant integer identifier, set once in a static initializer.
 */
package app.resids;

public abstract class AttrIds {
    public static final int attrId;

    static {
        attrId = 2130772030;
    }
}
