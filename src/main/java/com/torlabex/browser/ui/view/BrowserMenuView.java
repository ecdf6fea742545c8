/*
 * Builds the browser's drop-down menu: it inflates its layout, wires each row to a handler, and on
 * attach copies the fragment's back and forward state, the bookmark state and the pin state into
 * the row views. Each handler closes the hosting popup through dismiss and then acts on the
 * fragment's current URL, calls FavoriteStore, or starts another activity. attach must run before
 * any row is tapped, because the navigation handlers call the fragment without a null check.
 */
package com.torlabex.browser.ui.view;

import L5.LayoutIds;
import L5.StringIds;
import L5.ViewIds;

import store.FavoriteStore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torlabex.browser.ui.BookmarkHistoryActivity;
import com.torlabex.browser.ui.BrowserFragment;
import com.torlabex.download.engine.util.WebsiteMediaManager;
import com.torlabex.fb.download.ui.DownloadSelectActivity;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityTracker;
import com.dalmelia.lib.uitls.DialogUtils;
import com.dalmelia.lib.uitls.ThreadUtils;
import toast.ToastUtils;

public class BrowserMenuView extends LinearLayout {
    private PopupWindow mPopupWindow;
    private BrowserFragment mBrowserFragment;

    /**
     * backwardView and mBackwardBtn are looked up by the same id in bindView, and so are
     * forwardView with mForwardBtn and addFavoriteVG with mFavoriteVG. Each pair names one view:
     * the first field holds enabled or selected state, and the second gets the click listener.
     */
    private View backwardView;
    private View forwardView;
    private ImageView pinIV;
    private TextView pinTV;
    private TextView bookmarkAndHistoryTV;
    private TextView bookmarkTV;
    private View addFavoriteVG;

    private View mBackwardBtn;
    private View mForwardBtn;
    private View mRefreshBtn;
    private View mBookmarkAndHistoryVG;
    private View mFavoriteVG;
    private View mCleanItemVG;
    private View mPinItemVG;
    private View mDownloadVG;
    private View mSaveImgVG;
    private View mExitVG;

    public BrowserMenuView(Context context) {
        this(context, null);
    }

    public BrowserMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(LayoutIds.browserMenuView, this);
        bindView(this);

        // The label comes from a format string that takes the bookmarks and history strings as its
        // two arguments, so the whole text follows the current locale.
        bookmarkAndHistoryTV.setText(context.getString(StringIds.bookmarkAndHistoryFormat, context.getString(StringIds.bookmarks), context.getString(StringIds.history)));
    }

    private void bindView(View rootView) {
        bookmarkAndHistoryTV = rootView.findViewById(ViewIds.bookmarkAndHistoryTV);
        addFavoriteVG = rootView.findViewById(ViewIds.addFavoriteVG);
        bookmarkTV = rootView.findViewById(ViewIds.bookmarkTV);
        forwardView = rootView.findViewById(ViewIds.forwardView);
        backwardView = rootView.findViewById(ViewIds.backwardView);
        pinIV = rootView.findViewById(ViewIds.pinIV);
        pinTV = rootView.findViewById(ViewIds.pinTV);

        mBackwardBtn = rootView.findViewById(ViewIds.backwardView);
        mForwardBtn = rootView.findViewById(ViewIds.forwardView);
        mRefreshBtn = rootView.findViewById(ViewIds.refreshBtn);

        mBookmarkAndHistoryVG = rootView.findViewById(ViewIds.bookmarkAndHistoryVG);
        mFavoriteVG = rootView.findViewById(ViewIds.addFavoriteVG);
        mCleanItemVG = rootView.findViewById(ViewIds.cleanItemVG);
        mPinItemVG = rootView.findViewById(ViewIds.pinItemVG);
        mDownloadVG = rootView.findViewById(ViewIds.downloadVG);
        mSaveImgVG = rootView.findViewById(ViewIds.saveImgVG);
        mExitVG = rootView.findViewById(ViewIds.exitVG);

        mBackwardBtn.setOnClickListener(v -> onBackwardClicked());
        mForwardBtn.setOnClickListener(v -> onForwardClicked());
        mRefreshBtn.setOnClickListener(v -> onRefreshBtnClicked());

        mBookmarkAndHistoryVG.setOnClickListener(v -> onBookmarkItemClicked());
        mFavoriteVG.setOnClickListener(v -> onAddBookmarkItemClicked());
        mCleanItemVG.setOnClickListener(v -> onClearHistoryClicked());
        mPinItemVG.setOnClickListener(v -> onPinItemClicked());
        mDownloadVG.setOnClickListener(v -> onDownloadItemClicked());
        mSaveImgVG.setOnClickListener(v -> onSaveImgClicked());
        mExitVG.setOnClickListener(v -> onExitClicked());
    }

    /**
     * Stores the popup and fragment that later handlers use, then syncs row state once. The
     * bookmark row is selected and labelled remove or add, back and forward are enabled from the
     * fragment's history, and the pin icon and label come from FavoriteStore. Nothing refreshes
     * this state afterwards. browserFragment must be non-null because canGoBack is called on it.
     */
    public void attach(PopupWindow popupWindow, BrowserFragment browserFragment) {
        mPopupWindow = popupWindow;
        mBrowserFragment = browserFragment;

        boolean bookmarked = isBookmarkAdded();
        addFavoriteVG.setSelected(bookmarked);
        addFavoriteVG.setEnabled(true);
        bookmarkTV.setText(bookmarked ? StringIds.removeBookmark : StringIds.addBookmark);
        backwardView.setEnabled(browserFragment.canGoBack());
        forwardView.setEnabled(browserFragment.canGoForward());
        boolean pinned = FavoriteStore.isPinned(getContext(), getCurrentUrl());
        pinIV.setSelected(pinned);
        pinTV.setText(pinned ? StringIds.unpin : StringIds.pin);
    }

    private void onBackwardClicked() {
        dismiss();
        mBrowserFragment.goBack();
    }

    private void onForwardClicked() {
        dismiss();
        mBrowserFragment.goForward();
    }

    private void onRefreshBtnClicked() {
        dismiss();
        mBrowserFragment.refresh();
    }

    private void onBookmarkItemClicked() {
        dismiss();
        Intent intent = new Intent(getContext(), BookmarkHistoryActivity.class);
        getContext().startActivity(intent);
    }

    /**
     * Finishes whichever activity ActivityTracker reports as topmost, which may not be the one
     * hosting this view. If none is tracked, only the popup closes.
     */
    private void onExitClicked() {
        dismiss();

        Activity activity = ActivityTracker.getInstance().getTopActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    private void onSaveImgClicked() {
        dismiss();

        if (!TextUtils.isEmpty(getCurrentUrl())) {
            Intent intent = new Intent(getContext(), DownloadSelectActivity.class);
            // The image info for the current URL goes to the picker under "sources", together with
            // an isFromBrowser flag set to true.
            intent.putExtra("sources", WebsiteMediaManager.getImageInfo(getCurrentUrl()));
            intent.putExtra("isFromBrowser", true);
            getContext().startActivity(intent);
        }
    }

    /**
     * The toggle direction comes from pinIV's selected state as set in attach: if it is selected
     * the URL counts as pinned and is removed. A null or empty URL just closes the menu.
     */
    private void onPinItemClicked() {
        dismiss();
        if (TextUtils.isEmpty(getCurrentUrl())) {
            return;
        }

        if (pinIV.isSelected()) {
            FavoriteStore.removePin(getContext(), getCurrentUrl());
            ToastUtils.makeText(getContext(), getContext().getString(StringIds.removed)).show();
        } else {
            FavoriteStore.addPin(getContext(), getCurrentUrl());
            ToastUtils.makeText(getContext(), getContext().getString(StringIds.added)).show();
        }
    }

    /**
     * Unlike the other rows, this one keeps the popup open while the confirmation dialog shows.
     * The popup closes only when OK is pressed, or at once when there is no URL. Cancel leaves the
     * menu showing.
     */
    private void onClearHistoryClicked() {
        if (TextUtils.isEmpty(getCurrentUrl())) {
            dismiss();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(StringIds.clearHistoryTitle);
        builder.setMessage(StringIds.clearHistoryMessage);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            dismiss();

            // getCurrentUrl is read again inside the callback, so the URL cleared is the
            // fragment's URL at the moment OK is pressed.
            FavoriteStore.clearHistory(getContext(), getCurrentUrl());
            ToastUtils.makeText(getContext(), getContext().getString(StringIds.removed)).show();
        });
        DialogUtils.show(builder);
    }

    private void onDownloadItemClicked() {
        dismiss();
        // setPackage restricts this implicit download-action intent to this app's own package, so
        // only one of its activities can answer. The start goes through
        // ThreadUtils.startActivitySafely.
        Intent intent = new Intent();
        intent.setAction(BaseConstants.getDownloadAction());
        intent.setPackage(Framework.getContext().getPackageName());
        ThreadUtils.startActivitySafely(getContext(), intent);
    }

    /**
     * Toggles according to addFavoriteVG's selected state from attach. The title saved with a new
     * bookmark comes from the fragment. Here the popup closes after the store change, or at once
     * with no change when the URL is empty.
     */
    private void onAddBookmarkItemClicked() {
        if (TextUtils.isEmpty(getCurrentUrl())) {
            dismiss();
            return;
        }
        if (addFavoriteVG.isSelected()) {
            FavoriteStore.removeBookmark(getContext(), getCurrentUrl());
            ToastUtils.makeText(Framework.getContext(), StringIds.removed).show();
        } else {
            FavoriteStore.addBookmark(getContext(), getCurrentUrl(), mBrowserFragment.getPageTitle());
            ToastUtils.makeText(Framework.getContext(), StringIds.added).show();
        }
        dismiss();
    }

    /**
     * Does nothing while no popup is attached, so every handler can call it unconditionally.
     */
    private void dismiss() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * A null or empty URL counts as not bookmarked, and FavoriteStore is not queried.
     */
    private boolean isBookmarkAdded() {
        if (TextUtils.isEmpty(getCurrentUrl())) {
            return false;
        }

        return FavoriteStore.isBookmarked(getCurrentUrl());
    }

    /**
     * Returns null until attach supplies a fragment. TextUtils.isEmpty treats null as empty, so
     * the URL checks above also cover a menu that has not been attached.
     */
    private String getCurrentUrl() {
        return mBrowserFragment == null ? null : mBrowserFragment.getUrl();
    }
}
