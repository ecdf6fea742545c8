/*
 * Holds four constant integer identifiers, each set once when the class is initialized; their
 * values are not consecutive.
 */
package app.resids;

public abstract class ColorIds {
    public static final int colorFirst;
    public static final int colorSecond;
    public static final int colorThird;
    public static final int colorFourth;

    static {
        colorFirst = 2131623977;
        colorSecond = 2131623978;
        colorThird = 2131623983;
        colorFourth = 2131623985;
    }
}
