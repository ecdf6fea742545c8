/*
 * Guides the user to a configured target app. onCreate fills the title, icon and texts from
 * StringHelper, keyed by the target package and the current app version, and shows an update tip
 * when the "shouldUpdate" extra is true. The open button builds a store URL tagged t=guide,
 * prefers the first installed candidate package as its handler, and finishes only if the view
 * intent starts.
 */
package com.torlabex.download.engine.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import guide.BaseGuideActivity;
import app.res.ids.CommonStringIds;
import app.res.ids.LayoutIds2;
import app.res.ids.ViewIds;
import com.torlabex.whatsapp.sticker.util.ActivityUtils;
import com.torlabex.whatsapp.sticker.util.StringHelper;
import com.dalmelia.lib.uitls.ThreadUtils;
import toast.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class VideoAppInstallGuideActivity extends BaseGuideActivity {

    private TextView titleView;
    private ImageView iconView;
    private TextView descriptionView;
    private TextView noteView;
    private TextView updateTipView;
    private View openButton;

    private void initViews() {
        titleView = findViewById(ViewIds.title_view);
        iconView = findViewById(ViewIds.icon_view);
        descriptionView = findViewById(ViewIds.description_view);
        noteView = findViewById(ViewIds.note_view);
        updateTipView = findViewById(ViewIds.update_tip_view);
        openButton = findViewById(ViewIds.open_button);
        openButton.setOnClickListener(this::onOpenClick);
    }

    private String getTargetPackage() {
        return StringHelper.getConfiguredPackage(this);
    }

    private String findInstalledPackage() {
        // Candidates are tried in array order and the first installed one wins; a null array, or
        // no installed candidate, gives null.
        String[] packages = StringHelper.getCandidatePackages(this, getTargetPackage());
        if (packages == null) {
            return null;
        }

        for (String curPackage : packages) {
            if (ThreadUtils.isAppInstalled(this, curPackage)) {
                return curPackage;
            }
        }
        return null;
    }

    private void onOpenClick(View view) {
        openAppStore();
    }

    private void openAppStore() {
        Map<String, String> params = new HashMap<>();
        params.put("t", "guide");
        // Adds t=guide to the store URL derived from the target package.
        final String url = ActivityUtils.appendParams(StringHelper.getStoreUrl(getTargetPackage()), params);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        // When no candidate is installed, the intent has no package, so the system picks any
        // activity that handles the URL.
        if (!TextUtils.isEmpty(findInstalledPackage())) {
            intent.setPackage(findInstalledPackage());
        }
        // If starting fails, a toast is shown and the activity stays open so the user can try
        // again.
        try {
            startActivity(intent);
        } catch (Exception ex) {
            ToastUtils.makeText(this, CommonStringIds.open_app_failed)
                    .show();
            return;
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_video_app_install_guide);
        initViews();

        titleView.setText(StringHelper.getTitleText(getTargetPackage()));
        iconView.setImageResource(StringHelper.getAppIconRes(getTargetPackage()));
        // The app version fills the format argument of the description resource.
        descriptionView.setText(getString(CommonStringIds.install_guide_description, ThreadUtils.getAppVersion(this)));
        final String note = getString(CommonStringIds.install_guide_note, ThreadUtils.getAppVersion(this));
        // The note resource is parsed as HTML, so its markup is rendered as styled text.
        noteView.setText(Html.fromHtml(note));

        boolean shouldUpdate = getIntent().getBooleanExtra("shouldUpdate", false);
        updateTipView.setVisibility(shouldUpdate ? View.VISIBLE : View.GONE);
    }

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }
}
