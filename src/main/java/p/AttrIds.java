/*
 * Holds one int constant, attrId, assigned once during static initialization.
 */
package p;

public abstract class AttrIds {
    public static final int attrId;

    static {
        attrId = 2130969114;
    }
}
