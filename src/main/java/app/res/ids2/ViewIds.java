/*
 * Holds three int constants, each assigned once in the static initializer, viewIdThree last.
 */
package app.res.ids2;

public abstract class ViewIds {
    public static final int viewIdOne;
    public static final int viewIdThree;
    public static final int viewIdTwo;

    static {
        viewIdOne = 2131296705;
        viewIdTwo = 2131296725;
        viewIdThree = 2131298038;
    }

}
