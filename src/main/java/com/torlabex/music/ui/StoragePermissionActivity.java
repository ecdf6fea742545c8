/*
 * Shows a screen with a single button that asks for storage permission through
 * ActivityUtils.runWithPermission. The action passed to it opens AnalyzingMediaActivity and
 * finishes this screen, and finish is overridden so it closes without a transition animation.
 */
package com.torlabex.music.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torlabex.whatsapp.sticker.util.ActivityUtils;

import app.base.ToolbarBaseActivity;
import res.AppIds;
import res.AppLayouts;

public class StoragePermissionActivity extends ToolbarBaseActivity {
    private View grantButton;

    private void bindViews() {
        grantButton = findViewById(AppIds.actionButton);
        grantButton.setOnClickListener(this::onGrantClick);
    }

    private void onGrantClick(View view) {
        requestPermission();
    }

    /**
     * Finishes after starting the next screen so this screen is not left in the back stack.
     */
    private void openAnalyzing() {
        Intent intent = new Intent(this, AnalyzingMediaActivity.class);
        startActivity(intent);
        finish();
    }

    private void requestPermission() {
        ActivityUtils.runWithPermission(this, this::openAnalyzing);
    }

    /**
     * Passing 0 for both animations removes the exit transition; this applies to every finish of
     * this activity, including the one after the analyzing screen starts.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppLayouts.storagePermissionLayout);
        bindViews();
    }

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }
}
