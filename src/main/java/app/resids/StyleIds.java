/*
 * Holds three constant integer identifiers with consecutive values, each set once in a static
 * initializer.
 */
package app.resids;

public abstract class StyleIds {
    public static final int styleFirst;
    public static final int styleSecond;
    public static final int styleThird;

    static {
        styleFirst = 2130903100;
        styleSecond = 2130903101;
        styleThird = 2130903102;
    }
}
