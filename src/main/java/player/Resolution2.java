/*
 * Holds a width and height and converts them to and from "WIDTHxHEIGHT" text.
 */
package player;

import android.text.TextUtils;

public class Resolution2 {
    public int width;
    public int height;

    public Resolution2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Empty or null input, or any split that does not give exactly two parts, yields 0x0.
     * "1920x1080" gives 1920,1080; "1920x" splits to one part and gives 0,0; "abcx720" gives
     * 0,720, because each side falls back to 0 on its own.
     */
    public static Resolution2 parse(String resolution) {
        if (TextUtils.isEmpty(resolution)) {
            return new Resolution2(0, 0);
        } else {
            String[] whs = resolution.split("x");
            if (whs == null || whs.length != 2) {
                return new Resolution2(0, 0);
            } else {
                return new Resolution2(parseIntSafe(whs[0]), parseIntSafe(whs[1]));
            }
        }
    }

    private static int parseIntSafe(String val) {
        try {
            return Integer.parseInt(val);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Reverse of parse: width 1920 and height 1080 give "1920x1080".
     */
    public String format() {
        StringBuilder sb = new StringBuilder();
        sb.append(width).append("x").append(height);
        return sb.toString();
    }
}
