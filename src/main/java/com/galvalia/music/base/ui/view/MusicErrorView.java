/*
 * Error screen with back, retry and search buttons, whose click handlers are wired in bindView
 * once the layout is inflated. Back closes the hosting activity, and setCanBack decides whether
 * that button takes part in the layout at all.
 */
package com.galvalia.music.base.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import app.resources.LayoutIds;
import resources.ViewIds;

public class MusicErrorView extends LinearLayout {
    private ActionListener mActionListener;

    private View mBackIV;
    private View mRetryIV;
    private View mSearchIV;

    public MusicErrorView(Context context) {
        this(context, null);
    }

    /**
     * Inflates into this layout first, because bindView looks up the inflated children.
     */
    public MusicErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds.musicErrorView, this);
        bindView(this);
    }

    private void bindView(View view) {
        mBackIV = view.findViewById(ViewIds.backIV);
        mRetryIV = view.findViewById(ViewIds.retryIV);
        mSearchIV = view.findViewById(ViewIds.searchIV);

        mRetryIV.setOnClickListener(v -> onRetryItemClicked());
        mSearchIV.setOnClickListener(v -> onSearchItemClicked());
        mBackIV.setOnClickListener(v -> onCloseItemClicked());
    }

    private void onRetryItemClicked() {
    }

    private void onSearchItemClicked() {
    }

    /**
     * Casts the view's context to Activity, so this view must be created with an Activity context;
     * any other context makes the cast throw ClassCastException.
     */
    private void onCloseItemClicked() {
        ((Activity) getContext()).finish();
    }

    public void setCanBack(boolean canBack) {
        // GONE rather than INVISIBLE, so a disabled back button takes no space.
        mBackIV.setVisibility(canBack ? VISIBLE : GONE);
    }

    public void setOnActionListener(ActionListener listener) {
    }

    public interface ActionListener {
    }
}
