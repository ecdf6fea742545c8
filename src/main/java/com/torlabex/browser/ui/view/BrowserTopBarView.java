/*
 * Top bar of the browser with a title text, a host button, an action button and a menu button.
 * Host and action taps go to an optional OnTopBarActionListener. A menu tap builds a fresh
 * BrowserMenuView in a PopupWindow under the menu button and attaches it to the fragment set
 * through attachBrowseFragment, which must be set before the menu is opened.
 */
package com.torlabex.browser.ui.view;

import L5.LayoutIds;
import L5.ViewIds;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torlabex.browser.ui.BrowserFragment;

public class BrowserTopBarView extends LinearLayout {
    private View mHostIV;
    private View mActionIV;
    private TextView mUrlTV;
    private BrowserFragment mBrowserFragment;
    private View mMenuIV;
    /**
     * menuIV and mMenuIV are bound to the same id, so both name the one menu button.
     */
    private View menuIV;
    private OnTopBarActionListener mOnTopBarActionListener;

    public BrowserTopBarView(Context context) {
        this(context, null);
    }

    public BrowserTopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds.browserTopBarView, this, true);
        bindView(this);
    }

    private void bindView(View rootView) {
        mUrlTV = rootView.findViewById(ViewIds.urlTV);
        menuIV = rootView.findViewById(ViewIds.menuIV);
        mHostIV = rootView.findViewById(ViewIds.hostIV);
        mActionIV = rootView.findViewById(ViewIds.actionIV);
        mMenuIV = rootView.findViewById(ViewIds.menuIV);

        mHostIV.setOnClickListener(v -> onHostBtnClicked());
        // A tap on the action button reaches the listener as onRefresh.
        mActionIV.setOnClickListener(v -> onRefreshClicked());
        mMenuIV.setOnClickListener(v -> onMenuItemClicked());
    }

    private void onHostBtnClicked() {
        if (mOnTopBarActionListener != null) {
            mOnTopBarActionListener.onHostClick();
        }
    }

    /**
     * A new menu view and popup are made on every tap, so attach reads fresh back, forward,
     * bookmark and pin state each time. attach runs after showAsDropDown and calls methods on
     * mBrowserFragment, so opening the menu before attachBrowseFragment fails.
     */
    private void onMenuItemClicked() {
        BrowserMenuView browserMenuView = new BrowserMenuView(getContext());
        PopupWindow popupWindow = new PopupWindow(getContext());
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(browserMenuView);
        // Read as ARGB, 0xffffff has zero alpha, so this background is transparent. Being
        // focusable and outside-touchable lets an outside tap or the back key close the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffff));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        popupWindow.showAsDropDown(menuIV, 0, 0);
        browserMenuView.attach(popupWindow, mBrowserFragment);
    }

    private void onRefreshClicked() {
        if (mOnTopBarActionListener != null) {
            mOnTopBarActionListener.onRefresh();
        }
    }

    public void setOnTopBarActionListener(OnTopBarActionListener listener) {
        mOnTopBarActionListener = listener;
    }

    public void setTitle(String title) {
        mUrlTV.setText(title);
    }

    public String getTitle() {
        // Appending an empty string turns the CharSequence into a String.
        return mUrlTV.getText() + "";
    }

    public void attachBrowseFragment(BrowserFragment browserFragment) {
        mBrowserFragment = browserFragment;
    }
    
    public interface OnTopBarActionListener {
        void onHostClick();
        void onRefresh();
    }
}
