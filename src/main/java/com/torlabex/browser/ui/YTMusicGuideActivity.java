/*
 * Guide screen for the YT_MUSIC app: onCreate fills the title, step text, hint and footer from
 * string resources using the secondary app name. The action button shows only when YT_MUSIC is
 * installed and, when tapped, launches it and closes the screen. A separate view opens this app's
 * info screen through SiteHelper and leaves the guide open.
 */
package com.torlabex.browser.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.dalmelia.lib.uitls.ThreadUtils;

import guide.BaseGuideActivity;
import util.SiteHelper;
import resources.DrawableIds;
import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;

public class YTMusicGuideActivity extends BaseGuideActivity {

    private TextView hintText;
    private TextView titleText;
    private TextView actionText;
    private ViewGroup container;
    private TextView footerText;
    private View openAppView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_yt_music_guide);
        bindViews();

        // The toolbar title is a formatted string around the secondary app name.
        setTitleText(getString(StringIds.music_guide_title, getString(StringIds.app_name_secondary)));
        getToolbar().setNavigationIcon(DrawableIds.ic_back);

        String title = getString(StringIds.step_open_format, getString(StringIds.app_name_secondary), getString(StringIds.step_target));
        titleText.setText(title);
        hintText.setText(getString(StringIds.hint_download, ThreadUtils.getAppVersion(this)));
        actionText.setText(getString(StringIds.open_app_format, getString(StringIds.app_name_secondary)));
        // The button appears only when YT_MUSIC, the app it opens, is installed.
        actionText.setVisibility(ThreadUtils.isAppInstalled(this, BaseConstants.Packages.YT_MUSIC) ? View.VISIBLE : View.GONE);
        // Passed a resource id, so TextView resolves the string itself.
        footerText.setText(StringIds.music_guide_footer);
    }

    private void bindViews() {
        hintText = findViewById(ViewIds.hint_text);
        titleText = findViewById(ViewIds.subtitle_text);
        actionText = findViewById(ViewIds.action_button);
        container = findViewById(ViewIds.button_container);
        footerText = findViewById(ViewIds.bottom_text);
        openAppView = findViewById(ViewIds.open_app);

        openAppView.setOnClickListener(this::onOpenAppClick);
        actionText.setOnClickListener(this::onActionClick);
    }

    private void onOpenAppClick(View view) {
        // Unlike openMusicApp, this path does not finish, so the guide is still there when the
        // user returns.
        openAppInfo();
    }

    private void onActionClick(View view) {
        openMusicApp();
    }

    private void openMusicApp() {
        ThreadUtils.openPackage(this, BaseConstants.Packages.YT_MUSIC);
        // Finishes right after launching so returning skips this guide.
        finish();
    }

    private void openAppInfo() {
        SiteHelper.openAppInfo(this);
    }
}
