/*
 * Asks for storage access at launch. Tapping agree runs runWithStoragePermission, whose callback
 * starts AnalyzingMediaActivity for a result. When that returns, MainActivity opens and this
 * screen finishes. The underlined privacy text opens the bundled privacy page through the web-view
 * action.
 */
package com.elrelor.ui;

import com.elrelor.R;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torlabex.music.ui.AnalyzingMediaActivity;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityUtils;

import app.base.ToolbarBaseActivity;

/**
 * 启动授权 {@link MainActivity}
 */
public class StartStoragePermissionActivity extends ToolbarBaseActivity {

    private TextView privacyText;
    private View agreeView;
    private View privacyLink;

    @Override
    protected boolean showsNavigationIcon() {
        return false;
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_storage_permission);
        bindViews();

        getWindow().setNavigationBarColor(getResources().getColor(android.R.color.black));
        // ORing with the current flags adds the underline while keeping the other paint flags.
        privacyText.setPaintFlags(privacyText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    private void bindViews() {
        privacyText = findViewById(R.id.privacy_tv);
        agreeView = findViewById(R.id.agree_btn);

        // privacyLink and privacyText are the same privacy_tv view, looked up twice.
        privacyLink = findViewById(R.id.privacy_tv);
        agreeView.setOnClickListener(this::onAgreeClick);
        privacyLink.setOnClickListener(this::onPrivacyClick);
    }

    private void onAgreeClick(View view) {
        requestStoragePermission();
    }

    private void onPrivacyClick(View view) {
        openPrivacyPolicy();
    }

    private void requestStoragePermission() {
        // startMediaAnalysis is passed as the callback to run under the storage permission.
        ActivityUtils.runWithStoragePermission(this, this::startMediaAnalysis);
    }

    private void startMediaAnalysis() {
        startForResult(new Intent(this, AnalyzingMediaActivity.class), this::onAnalysisFinished);
    }

    /**
     * The request code, result code and data are ignored, so any outcome, including cancel, opens
     * MainActivity.
     */
    private void onAnalysisFinished(int requestCode, int resultCode, Intent data) {
        Intent intent = new Intent(getContext(), MainActivity.class);
        // The flags plus finish keep this screen out of the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void openPrivacyPolicy() {
        // Built the same way as in AboutActivity: the web-view action, title and asset url extras,
        // and setPackage limited to this app.
        Intent intent = new Intent();
        intent.setAction(BaseConstants.getWebViewAction());
        intent.putExtra("title", getString(R.string.privacy_policy));
        intent.putExtra("url", "file:///android_asset/privacy_en.html");
        intent.setPackage(Framework.getContext().getPackageName());
        startActivity(intent);
    }
}
