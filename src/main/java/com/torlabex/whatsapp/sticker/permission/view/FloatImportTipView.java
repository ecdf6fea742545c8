/*
 * Shows a floating import tip card. The constructor inflates the layout, binds the views and shows
 * the current time and the app name, while show fills in the title and description, vibrates and
 * plays a raw sound. The permission card alerts on construction, but this card vibrates and plays
 * its sound on each show call, so one instance can be shown again and again.
 */
package com.torlabex.whatsapp.sticker.permission.view;

import android.content.Context;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlabex.whatsapp.sticker.util.RawResourcePlayer;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.text.DateFormat;
import java.util.Date;

import res.Ids;
import res.Layouts;
import res.Raws;

public class FloatImportTipView extends LinearLayout {
    private OnActionListener mListener;

    private TextView mAppNameTV;
    private TextView mTimeTV;
    private TextView mTitleTV;
    private TextView mDescriptionTV;
    private TextView mOkIV;
    private View mOkTV;
    private View mCancelTV;

    public FloatImportTipView(Context context) {
        this(context, null);
    }

    public FloatImportTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(Layouts.floatImportTipView, this);
        bindView();

        DateFormat df = DateFormat.getTimeInstance();
        mTimeTV.setText(df.format(new Date()));
        mAppNameTV.setText(ThreadUtils.getAppName(getContext()));
    }

    private void bindView() {
        mTimeTV = findViewById(Ids.timeTv);
        mTitleTV = findViewById(Ids.titleTv);
        mDescriptionTV = findViewById(Ids.descriptionTv);
        // mOkIV and mOkTV are both looked up by Ids.okTv, so they refer to the same view:
        // setPositiveBtnText relabels the view that also receives the ok click listener.
        mOkIV = findViewById(Ids.okTv);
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

    public void setOnActionListener(OnActionListener listener) {
    }

    public void setPositiveBtnText(String content) {
        mOkIV.setText(content);
    }

    /**
     * An empty or null title or description hides its view instead of showing blank text. For
     * example, show(null, "Tap to import") hides the title and shows only the description. Text is
     * set only for non-empty values.
     */
    public void show(String title, String description) {
        mTitleTV.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        mDescriptionTV.setVisibility(TextUtils.isEmpty(description) ? GONE : VISIBLE);
        if (!TextUtils.isEmpty(title)) {
            mTitleTV.setText(title);
        }
        if (!TextUtils.isEmpty(description)) {
            mDescriptionTV.setText(description);
        }

        Vibrator vibrator = (Vibrator) getContext()
                .getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200);

        RawResourcePlayer.getInstance().play(getContext(), Raws.importTip);
    }

    public interface OnActionListener {

    }
}
