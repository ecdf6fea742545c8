/*
 * Holds int constants and two int arrays, all fixed in one static initializer, for lookups into
 * styleable data.
 */
package p;

public abstract class StyleableIds {
    public static final int gravityBottom;
    public static final int gravityCenter;
    public static final int gravityClip;
    public static final int gravityEnd;
    public static final int gravityFill;
    public static final int gravityStart;
    public static final int gravityTop;
    public static final int modeLeft;
    public static final int modeRight;
    public static final int[] styleableArrayA;
    public static final int[] styleableArrayB;

    static {
        // The mode constants are 0 and 1. The seven gravity constants run from 0 to 6 without
        // gaps: start, end, top, bottom, center, fill, clip.
        modeLeft = 0;
        modeRight = 1;
        gravityStart = 0;
        gravityEnd = 1;
        gravityTop = 2;
        gravityBottom = 3;
        gravityCenter = 4;
        gravityFill = 5;
        gravityClip = 6;
        // styleableArrayA has two entries and styleableArrayB has seven.
        styleableArrayA = new int[]{2130969510, 2130970001};
        styleableArrayB = new int[]{16842931, 2130969522, 2130969523, 2130969524, 2130969569, 2130969578, 2130969579};
    }
}
