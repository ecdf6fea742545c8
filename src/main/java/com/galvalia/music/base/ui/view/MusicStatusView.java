/*
 * Overlays one of three states on a screen (loading, empty or error) or hides itself. Each show
 * method makes its own panel visible, hides the other two and shows the whole view, so the calls
 * may come in any order. Only the action button triggers the retry listener.
 */
package com.galvalia.music.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmelia.lib.uitls.NetUtil;

import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

public class MusicStatusView extends LinearLayout {

    private ViewGroup mProgressBarVG, mErrorView, mNoDataVG;
    private TextView titleTV;
    private View mActionBtn;

    private OnRetryListener mOnRetryListener;

    public MusicStatusView(Context context) {
        this(context, null);
    }

    public MusicStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds.musicStatusView, this);
        bindView(this);
    }

    private void bindView(View v) {
        mProgressBarVG = v.findViewById(ViewIds.progressBarVG);
        mErrorView = v.findViewById(ViewIds.errorView);
        mNoDataVG = v.findViewById(ViewIds.noDataVG);
        titleTV = v.findViewById(ViewIds.titleTV);
        mActionBtn = v.findViewById(ViewIds.actionBtn);

        mActionBtn.setOnClickListener(view -> onActionBtnClicked());
    }

    /**
     * Does nothing until a listener is set.
     */
    private void onActionBtnClicked() {
        if (mOnRetryListener != null) {
            mOnRetryListener.onRetry();
        }
    }

    /**
     * Leaves the empty and error panels as they were, since every show method sets all three
     * panels again.
     */
    public void dismissLoading() {
        mProgressBarVG.setVisibility(View.GONE);
        setVisibility(View.GONE);
    }

    public void setOnRetryListener(OnRetryListener onRetryListener) {
        mOnRetryListener = onRetryListener;
    }

    public void showEmpty() {
        mNoDataVG.setVisibility(View.VISIBLE);
        mProgressBarVG.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
        setVisibility(View.VISIBLE);
    }

    public void showError() {
        mErrorView.setVisibility(View.VISIBLE);
        mProgressBarVG.setVisibility(View.GONE);
        mNoDataVG.setVisibility(View.GONE);
        // The error title depends on connectivity at the moment of the call: with a network it
        // reports a load failure, and without one it reports no network.
        if (NetUtil.isNetworkAvailable(getContext())) {
            titleTV.setText(StringIds.stringLoadFailed);
        } else {
            titleTV.setText(StringIds.stringNoNetwork);
        }
        setVisibility(View.VISIBLE);
    }

    public void showLoading() {
        mProgressBarVG.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
        mNoDataVG.setVisibility(View.GONE);
        setVisibility(View.VISIBLE);
    }

    public interface OnRetryListener {
        void onRetry();
    }
}
