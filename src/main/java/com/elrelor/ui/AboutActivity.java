/*
 * Shows an About screen with the app's version and build code, and turns taps on its rows into
 * navigation to feedback, the privacy page, rating, sharing or more apps. onCreate inflates the
 * layout first, so bindViews can find each view and attach its listener. Most handlers hand off to
 * another activity or to an ActivityUtils helper. A long press on either the version or the build
 * text runs openDebugMode, and what that does depends on the review flag in Framework's config.
 */
package com.elrelor.ui;

import com.elrelor.R;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.ui.BugFeedbackActivity;
import com.torlabex.whatsapp.sticker.util.ActivityUtils;
import com.dalmelia.lib.uitls.DebugFlags;
import com.dalmelia.lib.uitls.ThreadUtils;

import guide.BaseGuideActivity;

public class AboutActivity extends BaseGuideActivity {
    private View shareView;
    private View rateView;
    private View moreAppsView;
    private View feedbackView;
    private TextView buildInfoText;
    private TextView versionText;
    private TextView privacyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        bindViews();
        setTitleText("");

        versionText.setText(ThreadUtils.getAppVersion(this));
        // The version code is formatted into the about_build_format string resource, so the
        // wording of the build line lives in resources.
        buildInfoText.setText(getString(R.string.about_build_format, ThreadUtils.getVersionCode(this)));
        // setFlags replaces every paint flag with the underline flag alone, which also clears
        // anti-aliasing; the next line turns anti-aliasing back on.
        privacyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyText.getPaint().setAntiAlias(true);

        getToolbar().setElevation(0);
    }

    private void bindViews() {
        versionText = findViewById(R.id.version_tv);
        buildInfoText = findViewById(R.id.build_info_tv);
        privacyText = findViewById(R.id.privacy_tv);

        feedbackView = findViewById(R.id.feedback_ll);
        rateView = findViewById(R.id.rate_ll);
        shareView = findViewById(R.id.share_ll);
        moreAppsView = findViewById(R.id.more_apps_ll);

        feedbackView.setOnClickListener(this::onFeedbackClick);
        privacyText.setOnClickListener(this::onPrivacyClick);
        buildInfoText.setOnLongClickListener(this::onBuildLongClick);
        versionText.setOnLongClickListener(this::onVersionLongClick);
        rateView.setOnClickListener(this::onRateClick);
        shareView.setOnClickListener(this::onShareClick);
        moreAppsView.setOnClickListener(this::onMoreAppsClick);
    }

    private void onFeedbackClick(View view) {
        openBugFeedback();
    }

    private void onPrivacyClick(View view) {
        openPrivacyPolicy(view);
    }

    /**
     * Returning true consumes the long press, so no ordinary click fires on the same view after
     * it.
     */
    private boolean onBuildLongClick(View view) {
        openDebugMode();
        return true;
    }

    private boolean onVersionLongClick(View view) {
        openDebugMode();
        return true;
    }

    private void onRateClick(View view) {
        rateApp();
    }

    private void onShareClick(View view) {
        shareApp();
    }

    private void onMoreAppsClick(View view) {
        openMoreApps();
    }

    private void openBugFeedback() {
        Intent intent = new Intent(getContext(), BugFeedbackActivity.class);
        getContext().startActivity(intent);
    }

    /**
     * In review mode the long press only forces the debug flag on and no screen opens; otherwise
     * it starts DebugModeActivity.
     */
    private void openDebugMode() {
        if (Framework.getConfig().isReview()) {
            DebugFlags.setForced(true);
        } else {
            startActivity(new Intent(getContext(), DebugModeActivity.class));
        }
    }

    private void rateApp() {
        ActivityUtils.rateApp(this);
    }

    private void shareApp() {
        ActivityUtils.shareApp(this);
    }

    /**
     * Uses an implicit intent with the web-view action from BaseConstants, and setPackage limits
     * it to this app's own package. The extras give the page title and the path of the bundled
     * privacy asset.
     */
    private void openPrivacyPolicy(View view) {
        Intent intent = new Intent();
        intent.setAction(BaseConstants.getWebViewAction());
        intent.putExtra("title", getString(R.string.privacy_policy));
        intent.putExtra("url", "file:///android_asset/privacy_en.html");
        intent.setPackage(Framework.getContext().getPackageName());
        startActivity(intent);
    }

    private void openMoreApps() {
        ActivityUtils.openMoreApps(this);
    }

}
