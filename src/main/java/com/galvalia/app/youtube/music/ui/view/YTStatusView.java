/*
 * Overlays a status area that shows one of three states, loading, error or empty, and stays hidden
 * until one is asked for. Each show method makes its own group visible, hides the other two and
 * shows the view itself, so the last call wins. The error state picks its message from network
 * availability, and the action button calls the retry listener.
 */
package com.galvalia.app.youtube.music.ui.view;

import res.LayoutIds;
import res.ResourceIds;
import res.StringRes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmelia.lib.uitls.NetUtil;

public class YTStatusView extends LinearLayout {
    private ViewGroup mProgressBarVG;
    private ViewGroup mStatusView;
    private ViewGroup mNoDataVG;
    private TextView titleTV;
    private View mActionBtn;
    private RetryListener mOnRetryListener;

    public YTStatusView(Context context) {
        this(context, null);
    }

    public YTStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds.statusView, this);
        bindView(this);
        // Starts hidden so nothing shows until a state method is called.
        setVisibility(View.GONE);
    }

    private void bindView(View view) {
        mProgressBarVG = view.findViewById(ResourceIds.progressBarVG);
        mStatusView = view.findViewById(ResourceIds.statusView);
        mNoDataVG = view.findViewById(ResourceIds.noDataVG);
        titleTV = view.findViewById(ResourceIds.titleTV);
        mActionBtn = view.findViewById(ResourceIds.actionBtn);
        // Taps are ignored while no retry listener is set.
        mActionBtn.setOnClickListener(v -> onActionBtnClicked());
    }

    private void onActionBtnClicked() {
        if (mOnRetryListener != null) {
            mOnRetryListener.onRetry();
        }
    }

    /**
     * Hides the whole view, not just the progress group, so an error or empty state shown earlier
     * is hidden too.
     */
    public void dismissLoading() {
        mProgressBarVG.setVisibility(GONE);
        setVisibility(GONE);
    }

    public void setOnRetryListener(RetryListener listener) {
        mOnRetryListener = listener;
    }

    public void showEmpty() {
        mNoDataVG.setVisibility(VISIBLE);

        mProgressBarVG.setVisibility(GONE);
        mStatusView.setVisibility(GONE);
        setVisibility(VISIBLE);
    }

    public void showError() {
        mStatusView.setVisibility(VISIBLE);

        mProgressBarVG.setVisibility(GONE);
        mNoDataVG.setVisibility(GONE);
        setVisibility(VISIBLE);

        // Checked each time the error is shown, so the text reflects the network state at that
        // moment.
        if (NetUtil.isNetworkAvailable(getContext())) {
            titleTV.setText(StringRes.loadFailed);
        } else {
            titleTV.setText(StringRes.noNetwork);
        }
    }

    public void showLoading() {
        mProgressBarVG.setVisibility(VISIBLE);

        mStatusView.setVisibility(GONE);
        mNoDataVG.setVisibility(GONE);
        setVisibility(VISIBLE);
    }

    public interface RetryListener {
        void onRetry();
    }
}
