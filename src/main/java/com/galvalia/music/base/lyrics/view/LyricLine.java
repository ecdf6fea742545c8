/*
 * One lyric line with its timestamp, optional translation and a cached StaticLayout used for
 * drawing. buildLayout must run before getLayout returns a layout or layoutHeight returns more
 * than 0. Lines sort by time through compareTo.
 */
package com.galvalia.music.base.lyrics.view;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

public class LyricLine implements Comparable {

    private long time;
    /**
     * Float.MIN_VALUE marks an offset that has not been set; each buildLayout resets it to this
     * value.
     */
    private float yOffset = Float.MIN_VALUE;
    private String text;
    private String translation;

    private StaticLayout layout;

    public LyricLine(long time, String text, String translation) {
        this.time = time;
        this.text = text;
        this.translation = translation;
    }

    /**
     * A translation goes on a second line under the text; a missing text with no translation
     * yields "".
     */
    private String buildText() {
        if (!TextUtils.isEmpty(translation)) {
            return text + "\n" + translation;
        }
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return text;
    }

    /**
     * align 1 maps to ALIGN_NORMAL and 2 to ALIGN_OPPOSITE; any other value centers. The layout
     * uses spacing multiplier 1, 1 extra pixel of spacing per line and no font padding.
     */
    void buildLayout(TextPaint paint, int width, int align) {
        Layout.Alignment textAlignment = Layout.Alignment.ALIGN_CENTER;
        switch (align) {
            case 1:
                textAlignment = Layout.Alignment.ALIGN_NORMAL;
                break;
            case 2:
                textAlignment = Layout.Alignment.ALIGN_OPPOSITE;
                break;
            default:
                break;
        }

        layout = new StaticLayout(
                buildText(),
                paint, width, textAlignment,
                1.0f, 1.0f,
                false);
        yOffset = Float.MIN_VALUE;
    }

    /**
     * Returns the time difference cast to int, e.g. 2000 against 5000 gives -3000, so the earlier
     * line sorts first. A null argument gives -1.
     */
    public int compareTime(LyricLine line) {
        if (line == null) {
            return -1;
        } else {
            return (int) (time - line.getTime());
        }
    }

    @Override
    public int compareTo(Object o) {
        return compareTime((LyricLine) o);
    }

    StaticLayout getLayout() {
        return layout;
    }

    public float getYOffset() {
        return yOffset;
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }

    /**
     * Returns 0 until buildLayout has created a layout.
     */
    int layoutHeight() {
        if (layout == null) {
            return 0;
        }
        return layout.getHeight();
    }

    long getTime() {
        return time;
    }

}
