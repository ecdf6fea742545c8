/*
 * Guide screen with a confirm control and a close control. Confirm finishes this screen and opens
 * the download guide through an implicit action inside this app, passing
 * BaseConstants.Packages.YOUTUBE as the packageName extra. Close only finishes. The description
 * text is formatted with the site name from ApiUrls.
 */
package com.torlabex.music.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import guide.BaseGuideActivity;

import api.ApiUrls;

import com.torlabex.whatsapp.sticker.base.BaseConstants;

import res.AppIds;
import res.AppLayouts;
import res.AppStrings;

public class YTPlaylistSyncGuideActivity extends BaseGuideActivity {

    private View confirmView;
    private View cancelView;

    private void initViews() {
        confirmView = findViewById(AppIds.confirm_view);
        cancelView = findViewById(AppIds.close_view);

        // Both listeners depend on the ids confirm_view and close_view being in the layout set
        // just before initViews runs.
        confirmView.setOnClickListener(v -> onConfirmClick(v));
        cancelView.setOnClickListener(v -> onCancelClick(v));
    }

    private void onConfirmClick(View v) {
        openDownloadGuide();
    }

    private void onCancelClick(View v) {
        closeGuide();
    }

    private void openDownloadGuide() {
        // finish only schedules the close, so the intent below still starts. Because this screen
        // leaves the back stack, going back from the download guide does not return here.
        finish();
        Intent intent = new Intent();
        intent.setAction("com.torlabex.browser.ui.YBLDownloadGuideActivity");
        intent.putExtra("packageName", BaseConstants.Packages.YOUTUBE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Restricting the package keeps the action string resolved within this app.
        intent.setPackage(getPackageName());
        startActivity(intent);
    }

    private void closeGuide() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppLayouts.activity_yt_playlist_sync_guide);
        initViews();
        TextView descView = findViewById(AppIds.description_text);
        // The string resource takes one format argument, filled with ApiUrls.getSiteName() at
        // creation time.
        descView.setText(getString(AppStrings.yt_playlist_sync_guide_description, ApiUrls.getSiteName()));
    }

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }
}
