/*
 * Shows an empty-state panel with three actions: a grant button that opens
 * StoragePermissionActivity, a scan area that opens MediaFolderActivity, and a search button whose
 * target depends on Framework config flags. The constructor inflates the layout into this view,
 * wires the clicks in bindView, then sets visibility once through updateUIStatus. Nothing here
 * re-checks permission later, so callers must call updateUIStatus again after it changes.
 */
package com.torlabex.music.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import permission.PermissionUtils;

import com.galvalia.music.base.ui.LibMediaSearchActivity;
import com.galvalia.music.base.ui.MediaFolderActivity;
import com.galvalia.music.base.util.MusicUtils;
import com.torlabex.music.ui.StoragePermissionActivity;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.SharePreferenceManager;

import res.AppIds;
import res.AppLayouts;

public class MusicEmptyView extends LinearLayout {

    private View mActionBtn;
    private View mScanManageVG;
    private View grantActionBtn;
    private View searchActionBtn;
    private View mSearchBtn;
    private View progressBar;

    public MusicEmptyView(Context context) {
        this(context, null);
    }

    public MusicEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(AppLayouts.musicEmpty, this);
        bindView(this);
        // updateUIStatus must follow bindView, because it dereferences the button fields that
        // bindView fills.
        updateUIStatus();
    }

    private void bindView(View view) {
        grantActionBtn = view.findViewById(AppIds.grantBtn);
        searchActionBtn = view.findViewById(AppIds.searchBtn);
        progressBar = view.findViewById(AppIds.progressBar);
        mScanManageVG = view.findViewById(AppIds.scanManage);

        // mActionBtn and grantActionBtn are looked up by the same id and so hold the same view, as
        // do mSearchBtn and searchActionBtn; the m-prefixed pair gets the click listeners and the
        // other pair the visibility changes.
        mActionBtn = view.findViewById(AppIds.grantBtn);
        mSearchBtn = view.findViewById(AppIds.searchBtn);
        mScanManageVG.setOnClickListener(v -> onScanBtnClicked());
        mActionBtn.setOnClickListener(v -> onGrantBtnClicked());
        mSearchBtn.setOnClickListener(v -> onSearchBtnClicked());
    }

    private void onGrantBtnClicked() {
        Intent intent = new Intent(getContext(), StoragePermissionActivity.class);
        getContext().startActivity(intent);
    }

    private void onScanBtnClicked() {
        Intent intent = new Intent(getContext(), MediaFolderActivity.class);
        // VideoEmptyView sends 0 under the same key.
        intent.putExtra("mediaType", 2);
        getContext().startActivity(intent);
    }

    private void onSearchBtnClicked() {
        // When isFakeStatus is false, MusicUtils.openSearch picks the screen. Otherwise
        // LibMediaSearchActivity is used, unless isYTBPlaySupport is also true; in that case an
        // implicit intent carrying the configured search action, a fromMusic flag and this app's
        // package is sent instead.
        if (Framework.getConfig().isFakeStatus()) {
            Intent intent = new Intent(getContext(), LibMediaSearchActivity.class);
            if (Framework.getConfig().isYTBPlaySupport()) {
                intent = new Intent();
                intent.setAction(BaseConstants.getSearchAction());
                intent.putExtra("fromMusic", true);
                intent.setPackage(Framework.getApplication().getPackageName());
            }
            getContext().startActivity(intent);
        } else {
            MusicUtils.openSearch(getContext());
        }
    }

    private boolean showSearchBtn() {
        return Framework.getConfig().isYTBPlaySupport() && PermissionUtils.hasMediaPermission(getContext());
    }

    public void updateUIStatus() {
        boolean hasPermission = PermissionUtils.hasMediaPermission(getContext());
        grantActionBtn.setVisibility(hasPermission ? View.GONE:View.VISIBLE);
        searchActionBtn.setVisibility(showSearchBtn() ? View.VISIBLE:View.GONE);

        // findViewById returns null when the layout has no view with that id, so the spinner is
        // optional. It shows only with permission granted and key_scan_completed false: granted
        // and not completed gives VISIBLE, while no permission gives GONE whatever the flag.
        if (progressBar != null) {
            boolean isScanCompleted = SharePreferenceManager.showGuide("key_scan_completed", false);
            progressBar.setVisibility(hasPermission && !isScanCompleted ? View.VISIBLE:View.GONE);
        }
    }
}
