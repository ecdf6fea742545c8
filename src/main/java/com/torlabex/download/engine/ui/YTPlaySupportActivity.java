/*
 * Guide screen with two buttons that both return RESULT_OK; the share button also opens the
 * "websiteUrl" extra through VideoLauncher when one is present. onCreate adjusts the texts from
 * config flags in order. It first sets a site-specific title and HTML description when download
 * support is on, then replaces the description when background play is unsupported. Finally, it
 * puts a confirm label on the hint view when no URL was passed.
 */
package com.torlabex.download.engine.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import guide.BaseGuideActivity;
import app.res.ids.CommonStringIds;
import app.res.ids.LayoutIds2;
import app.res.ids.ViewIds;
import com.torlabex.download.engine.util.VideoLauncher;
import com.torlabex.whatsapp.sticker.base.Framework;
import api.ApiUrls;

public class YTPlaySupportActivity extends BaseGuideActivity {
    private TextView titleView;
    private TextView descriptionView;
    private TextView hintView;
    private View shareButton;
    private View continueButton;

    private void initViews() {
        titleView = findViewById(ViewIds.title_view);
        descriptionView = findViewById(ViewIds.message_view);
        // The hint text lives in the view with the secondary_button id; onCreate relabels it.
        hintView = findViewById(ViewIds.secondary_button);
        
        shareButton = findViewById(ViewIds.action_button);
        continueButton = findViewById(ViewIds.close_button);
        shareButton.setOnClickListener(this::onShareClick);
        continueButton.setOnClickListener(this::onContinueClick);
    }

    private void onShareClick(View view) {
        shareWebsite();
    }

    private void onContinueClick(View view) {
        onContinue();
    }

    private void shareWebsite() {
        String url = getIntent().getStringExtra("websiteUrl");
        if (!TextUtils.isEmpty(url)) {
            VideoLauncher.openUrl(this, url);
        }
        // Finishes with RESULT_OK even when no URL was given.
        finishWithResult();
    }

    private void onContinue() {
        finishWithResult();
    }

    private void finishWithResult() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_yt_play_support);
        initViews();
        if (Framework.getConfig().isYTBDownloadSupport()) {
            titleView.setText(getString(CommonStringIds.yt_play_support_title, ApiUrls.getSiteName()));
            descriptionView.setText(Html.fromHtml(getString(CommonStringIds.yt_play_support_description, ApiUrls.getSiteName())));
        }

        // Runs after the site description is set, so this text replaces it when both flags apply.
        if (!Framework.getConfig().supportYTPlayBackground()) {
            descriptionView.setText(CommonStringIds.yt_play_background_unsupported);
        }

        String url = getIntent().getStringExtra("websiteUrl");
        // Without a URL the share button has nothing to open, and the hint view shows the confirm
        // label instead.
        if (TextUtils.isEmpty(url)) {
            hintView.setText(CommonStringIds.confirm_label);
        }
    }

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }
}
