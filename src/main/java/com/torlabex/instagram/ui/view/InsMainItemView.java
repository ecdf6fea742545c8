/*
 * Displays one statistic row: a total value, plus an up marker and a realtime count when that
 * count is positive. An optional description can come from the XML attribute description. Callers
 * push values in through updateData.
 */
package com.torlabex.instagram.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlabex.instagram.db.InsAnaBaseInfo;

import res.Ids;
import res.Layouts;
import res.Styleables;

public class InsMainItemView extends LinearLayout {
    private TextView mContentTV, mRealTimeCountTV, mDescriptionTV;
    private View mUpIV;

    /**
     * The code-only constructor reads no attributes, so the description keeps the layout's own
     * text.
     */
    public InsMainItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(Layouts.view_ins_main_item, this);
        bindView(this);
    }

    public InsMainItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(Layouts.view_ins_main_item, this);
        bindView(this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.InsMainItemView);
        String description = typedArray.getString(Styleables.InsMainItemView_description);
        // An empty or missing description attribute leaves the layout's default text in place.
        if (!TextUtils.isEmpty(description)) {
            mDescriptionTV.setText(description);
        }
        // The TypedArray must be recycled once read and not used afterwards.
        typedArray.recycle();
    }

    private void bindView(View parent) {
        mContentTV = parent.findViewById(Ids.content_tv);
        mDescriptionTV = parent.findViewById(Ids.description_tv);
        mUpIV = parent.findViewById(Ids.up_iv);
        mRealTimeCountTV = parent.findViewById(Ids.realtime_count_tv);
    }

    public void updateData(InsAnaBaseInfo.AnaValue anaValue) {
        // A null value leaves the previously shown numbers untouched.
        if (anaValue == null) {
            return;
        }
        mContentTV.setText(anaValue.getTotalValue());
        // A realtime of 0 or less hides both the marker and the count. For example, realtime 0
        // shows only the total.
        if (anaValue.realtime > 0) {
            mUpIV.setVisibility(VISIBLE);
            mRealTimeCountTV.setVisibility(VISIBLE);
            mRealTimeCountTV.setText(anaValue.getRealtimeValue());
        } else {
            mUpIV.setVisibility(GONE);
            mRealTimeCountTV.setVisibility(GONE);
        }
    }
}
