/*
 * Download guide for a YouTube-family app chosen from the intent: a "packageName" extra wins when
 * that app is installed, otherwise YOUTUBE, otherwise YOUTUBE_ALT. onCreate sets the title from
 * that choice unless a "title" extra overrides it, picks the hint by whether the config supports
 * downloading, and toggles the open-app button, the browser view and the button container from
 * install state and the "isOnlyGuide" extra. Clicks launch the chosen app or open the guide URL in
 * BrowserMainActivity; any options item opens HowPlayYTActivity.
 */
package com.torlabex.browser.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlabex.download.engine.ui.HowPlayYTActivity;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ThreadUtils;

import guide.BaseGuideActivity;
import api.ApiUrls;
import resources.DrawableIds;
import resources.LayoutIds;
import resources.MenuIds;
import resources.StringIds;
import resources.ViewIds;

public class YTDownloadGuideActivity extends BaseGuideActivity {

    private TextView hintText;
    private TextView titleText;
    private TextView actionText;
    private ViewGroup container;
    private View primaryView;
    private View secondaryView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_yt_download_guide);
        bindViews();

        // The app name depends on the resolved package: primary name only when it equals YOUTUBE,
        // otherwise secondary, e.g. an installed package from the extra that is neither gives the
        // secondary name.
        setTitleText(getString(StringIds.download_guide_title, getString(isYoutubeTarget() ? StringIds.app_name_primary : StringIds.app_name_secondary)));
        String titleText = getIntent().getStringExtra("title");
        // A non-empty "title" extra replaces the title set just above.
        if (!TextUtils.isEmpty(titleText)) {
            setTitleText(titleText);
        }
        getToolbar().setNavigationIcon(DrawableIds.ic_back);

        String title = getString(StringIds.step_open_format,
                ThreadUtils.getAppLabel(this, getTargetPackage()),
                getString(StringIds.step_target));
        this.titleText.setText(title);
        this.hintText.setText(getString(StringIds.hint_download, ThreadUtils.getAppVersion(this)));
        // The basic hint replaces the download hint whenever the config reports no download
        // support.
        if (!Framework.getConfig().isYTBDownloadSupport()) {
            this.hintText.setText(getString(StringIds.hint_basic, ThreadUtils.getAppVersion(this)));
        }
        this.actionText.setText(getString(StringIds.open_app_format, getString(StringIds.app_name_primary)));
        this.actionText.setVisibility(ThreadUtils.isAppInstalled(this, getTargetPackage()) ? View.VISIBLE : View.GONE);
        // Opposite of the action button: the browser view shows only when the target app is not
        // installed.
        this.primaryView.setVisibility(ThreadUtils.isAppInstalled(this, getTargetPackage()) ? View.GONE : View.VISIBLE);
        // The "isOnlyGuide" extra, default false, hides the whole button container when true.
        this.container.setVisibility(!isOnlyGuide() ? View.VISIBLE : View.GONE);
    }

    private void bindViews() {
        hintText = findViewById(ViewIds.hint_text);
        titleText = findViewById(ViewIds.subtitle_text);
        actionText = findViewById(ViewIds.action_button);
        container = findViewById(ViewIds.button_container);
        primaryView = findViewById(ViewIds.open_browser);
        // Looked up with the same id as primaryView, so both fields name one view.
        secondaryView = findViewById(ViewIds.open_browser);

        actionText.setOnClickListener(this::onActionClick);
        secondaryView.setOnClickListener(this::onOpenBrowserClick);
    }

    private String getTargetPackage() {
        String pkg = getIntent().getStringExtra("packageName");
        // The extra counts only when non-empty and installed; otherwise the fixed YouTube packages
        // are tried.
        if (!TextUtils.isEmpty(pkg) && ThreadUtils.isAppInstalled(this, pkg)) {
            return pkg;
        }
        pkg = BaseConstants.Packages.YOUTUBE;
        if (!ThreadUtils.isAppInstalled(this, pkg)) {
            // YOUTUBE_ALT is returned without its own install check, e.g. when neither app is
            // installed.
            pkg = BaseConstants.Packages.YOUTUBE_ALT;
        }
        return pkg;
    }

    private boolean isOnlyGuide() {
        return getIntent().getBooleanExtra("isOnlyGuide", false);
    }

    private boolean isYoutubeTarget() {
        return BaseConstants.Packages.YOUTUBE.equals(getTargetPackage());
    }

    private void onActionClick(View view) {
        openTargetApp();
    }

    private void onOpenBrowserClick(View view) {
        openBrowserWithUrl();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.menu_guide, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options item opens HowPlayYTActivity, and true marks the selection as handled.
        startActivity(new Intent(this, HowPlayYTActivity.class));
        overridePendingTransition(0, 0);
        return true;
    }

    private void openTargetApp() {
        ThreadUtils.openPackage(this, getTargetPackage());
        finish();
    }

    private void openBrowserWithUrl() {
        // Finishing comes first; the intent still starts, as this activity remains a valid
        // context.
        finish();
        Intent intent = new Intent(this, BrowserMainActivity.class);
        intent.putExtra("url", ApiUrls.getGuideUrl());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // setPackage keeps the intent inside this app.
        intent.setPackage(getPackageName());
        ThreadUtils.startActivitySafely(this, intent);
    }
}
