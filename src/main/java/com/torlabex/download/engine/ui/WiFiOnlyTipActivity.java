/*
 * Full-screen tip with two buttons. One opens a settings screen reached through an action from
 * BaseConstants and limited to this app's package; the other just closes. Both close without an
 * exit animation.
 */
package com.torlabex.download.engine.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.base.ToolbarBaseActivity;
import app.res.ids.LayoutIds2;
import app.res.ids.ViewIds;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.library.base.application.ActivityMarker;

public class WiFiOnlyTipActivity extends ToolbarBaseActivity implements ActivityMarker {
    private View openSettingsButton;
    private View closeButton;

    private void initViews() {
        openSettingsButton = findViewById(ViewIds.settings_button);
        closeButton = findViewById(ViewIds.secondary_button);
        openSettingsButton.setOnClickListener(this::onSettingsClick);
        closeButton.setOnClickListener(this::onCloseClick);
    }

    private void onSettingsClick(View view) {
        openSettings();
    }

    private void onCloseClick(View view) {
        closeActivity();
    }

    private void closeActivity() {
        finish();
    }

    private void openSettings() {
        Intent intent = new Intent();
        intent.setAction(BaseConstants.getWifiSettingsAction());
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Only an activity inside this app can match. If none does, startActivity throws
        // ActivityNotFoundException and the finish call after it is not reached.
        intent.setPackage(Framework.getContext().getPackageName());
        startActivity(intent);
        finish();
    }

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0,0 right after finish suppresses the exit transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_wifi_only_tip);
        initViews();
    }

}
