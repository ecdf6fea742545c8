/*
 * Shows an empty-state panel with a grant button, a scan area and a search button. These open
 * StoragePermissionActivity, MediaFolderActivity with mediaType 0, and a search screen chosen by
 * isYTBPlaySupport. The constructor binds the views and sets visibility once through updateUI, so
 * callers must call updateUI again after media permission changes.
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
import com.torlabex.music.ui.StoragePermissionActivity;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;

import res.AppIds;
import res.AppLayouts;

public class VideoEmptyView extends LinearLayout {

    private View mActionBtn;
    private View mScanManageVG;
    private View grantActionBtn;
    private View searchActionBtn;
    private View mSearchBtn;

    public VideoEmptyView(Context context) {
        this(context, null);
    }

    public VideoEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(AppLayouts.videoEmpty, this);
        bindView(this);
        updateUI();
    }

    private void bindView(View view) {
        grantActionBtn = view.findViewById(AppIds.grantBtn);
        searchActionBtn = view.findViewById(AppIds.searchBtn);
        // These look up the same ids as grantActionBtn and searchActionBtn, so each pair holds one
        // view: the m-prefixed fields get the listeners and the others the visibility changes.
        mActionBtn = view.findViewById(AppIds.grantBtn);
        mSearchBtn = view.findViewById(AppIds.searchBtn);
        mScanManageVG = view.findViewById(AppIds.scanManage);

        mActionBtn.setOnClickListener(v -> onGrantBtnClicked());
        mSearchBtn.setOnClickListener(v -> onSearchBtnClicked());
        mScanManageVG.setOnClickListener(v -> onScanBtnClicked());
    }

    private void onGrantBtnClicked() {
        Intent intent = new Intent(getContext(), StoragePermissionActivity.class);
        getContext().startActivity(intent);
    }

    private void onScanBtnClicked() {
        Intent intent = new Intent(getContext(), MediaFolderActivity.class);
        // MusicEmptyView sends 2 under the same key.
        intent.putExtra("mediaType", 0);
        getContext().startActivity(intent);
    }

    private void onSearchBtnClicked() {
        Intent intent = new Intent(getContext(), LibMediaSearchActivity.class);
        intent.putExtra("mediaType", 0);
        // When isYTBPlaySupport is true, the intent is replaced by an implicit one with the search
        // action limited to this app's package, so the mediaType extra set above is not sent.
        if (Framework.getConfig().isYTBPlaySupport()) {
            intent = new Intent();
            intent.setAction(BaseConstants.getSearchAction());
            intent.setPackage(Framework.getApplication().getPackageName());
        }
        getContext().startActivity(intent);
    }

    private boolean showSearchBtn() {
        return Framework.getConfig().isYTBPlaySupport() && PermissionUtils.hasMediaPermission(getContext());
    }

    public void updateUI() {
        // Granting media permission hides the grant button; the search button needs both the
        // permission and isYTBPlaySupport.
        grantActionBtn.setVisibility(PermissionUtils.hasMediaPermission(getContext()) ? View.GONE:View.VISIBLE);
        searchActionBtn.setVisibility(showSearchBtn() ? View.VISIBLE:View.GONE);
    }
}
