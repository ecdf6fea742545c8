/*
 * Holds one int constant, stringId, assigned once during static initialization.
 */
package p;

public abstract class StringIds {
    public static final int stringId;

    static {
        stringId = 2131952872;
    }
}
