/*
 * Html.TagHandler for custom "size" tags: it records the output length at the opening tag and, at
 * the closing tag, spans the text between with an absolute size given in dp. Only the latest start
 * is kept, so a nested opening tag replaces the outer one's start.
 */
package com.torlabex.whatsapp.sticker.util;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import com.torlabex.whatsapp.sticker.base.Framework;

import org.xml.sax.XMLReader;

public class SizeTagHandler implements Html.TagHandler {
    private int sizeStart = 0;
    private int sizeEnd = 0;
    private int size;

    public SizeTagHandler(int size) {
        this.size = size;
    }

    @Override // android.text.Html.TagHandler
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("size")) {
            if (opening) {
                this.sizeStart = output.length();
            } else {
                this.sizeEnd = output.length();
                output.setSpan(new AbsoluteSizeSpan(dpToPx(this.size)), this.sizeStart, this.sizeEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Multiplies by the screen density and adds 0.5 so the cast rounds to the nearest pixel for
     * positive values: 14 dp at density 2.75 is 38.5 + 0.5, which gives 39.
     */
    public static int dpToPx(float dp) {
        return (int) ((dp * Framework.getContext().getResources().getDisplayMetrics().density) + 0.5f);
    }
}
