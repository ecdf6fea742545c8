/*
 * Shows an install prompt for the configured market package, using that package's icon and title.
 * Its button opens the package's store URL with a "t=guide" parameter. The link is sent to the
 * first installed candidate store app, or to any handler when no candidate is installed. On
 * success the guide closes; on failure it shows an error toast and stays open.
 */
package com.galvalia.music.base.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.StringIds;
import resources.ViewIds;

import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityUtils;
import com.torlabex.whatsapp.sticker.util.StringHelper;
import com.dalmelia.lib.uitls.ThreadUtils;
import toast.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import guide.BaseGuideActivity;

public class MusicInstallGuideActivity extends BaseGuideActivity {
    private ImageView iconView;
    private TextView titleView;
    private View installButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_install_guide);

        bindViews();

        // Both the icon and the title come from StringHelper.getConfiguredPackage, so they
        // describe the same package.
        iconView.setImageResource(StringHelper.getAppIconRes(getMarketPackage()));

        String marketPackage = StringHelper.getConfiguredPackage(this);
        titleView.setText(StringHelper.getTitleText(marketPackage));
    }

    private String getMarketPackage() {
        return StringHelper.getConfiguredPackage(this);
    }

    private void bindViews() {
        iconView = findViewById(ViewIds.image);
        titleView = findViewById(ViewIds.title);
        installButton = findViewById(ViewIds.install_button);
        installButton.setOnClickListener(this::onInstallClick);
    }

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    private String findInstalledStorePackage() {
        // A null candidate array means no store app can be targeted, and the link is left to the
        // system resolver.
        String[] storePackages = StringHelper.getCandidatePackages(this, getMarketPackage());
        if (storePackages == null) {
            return null;
        }

        // Candidates are checked in array order, and the first one installed is returned.
        for (String pkg : storePackages) {
            if (ThreadUtils.isAppInstalled(this, pkg)) {
                return pkg;
            }
        }

        return null;
    }

    private void onInstallClick(View view) {
        openStoreLink();
    }

    private void openStoreLink() {
        Map<String, String> params = new HashMap<>();
        params.put("t", "guide");
        // The parameter map holds "t" = "guide" and is appended to the package's store URL.
        String url = ActivityUtils.appendParams(StringHelper.getStoreUrl(getMarketPackage()), params);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        // Pinning the intent to an installed store package opens the link in that app; otherwise
        // any app that handles the URL may open it.
        if (!TextUtils.isEmpty(findInstalledStorePackage())) {
            intent.setPackage(findInstalledStorePackage());
        }

        // If no activity can open the link, an error toast is shown and the method returns without
        // finishing, so the user can try again.
        try {
            startActivity(intent);
        } catch (Exception e) {
            ToastUtils.error(Framework.getContext(), StringIds.open_failed).show();
            return;
        }

        finish();
    }

}
