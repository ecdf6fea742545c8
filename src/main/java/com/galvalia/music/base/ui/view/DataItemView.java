/*
 * Labeled number row: setTitle fills the title text and setData shows an integer formatted for the
 * default locale, with -1 shown as a dash.
 */
package com.galvalia.music.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.NumberFormat;

import app.resources.LayoutIds;
import resources.ViewIds;

public class DataItemView extends LinearLayout {

    private TextView mTitleTV;
    private TextView mDataTV;

    public DataItemView(Context context) {
        this(context, null);
    }

    public DataItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds.data_item_view, this);
        mTitleTV = findViewById(ViewIds.title_tv);
        mDataTV = findViewById(ViewIds.data_tv);
    }

    private String format(int count) {
        // -1 marks a missing value and is shown as "-" instead of a number.
        if (count == -1) {
            return "-";
        } else {
            // Uses the default locale's digit grouping, so 12345 shows as "12,345" in an English
            // locale.
            NumberFormat format = NumberFormat.getNumberInstance();
            return format.format(count);
        }
    }

    public void setData(int data) {
        mDataTV.setText(format(data));
    }

    public void setTitle(String title) {
        mTitleTV.setText(title);
    }
}
