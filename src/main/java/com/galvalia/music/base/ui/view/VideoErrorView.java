/*
 * Shows a video error screen inflated from a layout, with a fixed description text and back, retry
 * and search buttons that bindView wires to click handlers. The back button finishes the hosting
 * activity by casting the view's context to Activity. The view must therefore be created with an
 * Activity context, or a tap throws ClassCastException.
 */
package com.galvalia.music.base.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.StringIds;
import resources.ViewIds;

public class VideoErrorView extends LinearLayout {

    private TextView mErrorDescTV;
    private View mBackIV;
    private View mRetryIV;
    private View mSearchIV;
    private OnActionListener mActionListener;

    public interface OnActionListener {
    }

    public VideoErrorView(Context context) {
        this(context, null);
    }

    public VideoErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(LayoutIds.layoutVideoError, this);
        bindView(this);
        mErrorDescTV.setText(StringIds.stringVideoErrorDesc);
    }

    /**
     * Must run after inflation, because every lookup and listener depends on the inflated children
     * being present.
     */
    private void bindView(View v) {
        mErrorDescTV = v.findViewById(ViewIds.errorDescTV);
        mBackIV = v.findViewById(ViewIds.backIV);
        mRetryIV = v.findViewById(ViewIds.retryIV);
        mSearchIV = v.findViewById(ViewIds.searchIV);
        mRetryIV.setOnClickListener(v1 -> onRetryItemClicked());
        mSearchIV.setOnClickListener(v1 -> onSearchItemClicked());
        mBackIV.setOnClickListener(v1 -> onCloseItemClicked());
    }

    public void setOnActionListener(OnActionListener listener) {
    }

    private void onCloseItemClicked() {
        ((Activity) getContext()).finish();
    }

    private void onSearchItemClicked() {
    }

    private void onRetryItemClicked() {
    }
}
