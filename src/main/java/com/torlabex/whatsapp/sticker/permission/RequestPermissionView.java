/*
 * Builds an in-app permission prompt card from a layout: on construction it inflates the layout
 * into itself, binds the text and button views, shows the current time and the app name, and
 * vibrates once. Callers set the message later through updateContent, and the ok and cancel views
 * get their click handlers while the views are bound.
 */
package com.torlabex.whatsapp.sticker.permission;

import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmelia.lib.uitls.ThreadUtils;

import java.text.DateFormat;
import java.util.Date;

import res.Ids;
import res.Layouts;

public class RequestPermissionView extends LinearLayout {
    private OnConfirmListener mListener;

    private TextView mAppNameTV;
    private TextView mTimeTV;
    private TextView mContentTV;
    private View mOkTV;
    private View mCancelTV;

    public RequestPermissionView(Context context) {
        this(context, null);
    }

    /**
     * Order matters here: inflation must come before bindView, and bindView before the text calls,
     * because the fields stay null until findViewById runs on the inflated children. The 200 ms
     * vibration happens on every construction, including when the view is created from XML through
     * this two-argument constructor.
     */
    public RequestPermissionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(Layouts.requestPermissionView, this);
        bindView();

        DateFormat df = DateFormat.getTimeInstance();
        mTimeTV.setText(df.format(new Date()));
        mAppNameTV.setText(ThreadUtils.getAppName(getContext()));

        Vibrator vibrator = (Vibrator) getContext()
                .getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    private void bindView() {
        mTimeTV = findViewById(Ids.timeTv);
        mContentTV = findViewById(Ids.contentTv);
        mAppNameTV = findViewById(Ids.appNameTv);
        mOkTV = findViewById(Ids.okTv);
        mCancelTV = findViewById(Ids.cancelTv);

        // 设置点击事件
        mOkTV.setOnClickListener(v -> onOkBtnClicked());
        mCancelTV.setOnClickListener(v -> onCancelBtnClicked());
    }

    private void onOkBtnClicked() {

    }

    private void onCancelBtnClicked() {

    }

    public void setOnConfirmListener(OnConfirmListener listener) {
    }

    public void updateContent(String content) {
        mContentTV.setText(content);
    }

    public interface OnConfirmListener {

    }
}
