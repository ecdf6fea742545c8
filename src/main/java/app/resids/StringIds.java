/*
 * Holds one constant integer identifier, set once in a static initializer.
 */
package app.resids;

public abstract class StringIds {
    public static final int stringId;

    static {
        stringId = 2131951924;
    }
}
