/*
 * Guide screen for the YT_MUSIC app: onCreate fills its texts from formatted string resources,
 * hides the notice block on Android 10 and later, and shows the open-app button only when YT_MUSIC
 * is installed. A guide image is loaded with Glide from a local file when present, otherwise from
 * a path signed by UrlSigner. The buttons either launch YT_MUSIC or return to BrowserMainActivity
 * carrying this activity's "url" extra. Every exit goes through the overridden finish, which turns
 * off the closing animation.
 */
package com.torlabex.browser.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.util.UrlSigner;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.io.File;

import guide.BaseGuideActivity;
import resources.DrawableIds;
import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;

public class YBMGuideActivity extends BaseGuideActivity {

    private TextView hintText;
    private TextView titleText;
    private TextView subtitleText;
    private TextView footerText;
    private TextView noticeText;
    private TextView openAppButton;
    private View openButton;
    /**
     * One-slot array; loadGuideImage only ever fills and reads index 0.
     */
    private ImageView[] guideImages = new ImageView[1];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_ybm_guide);
        bindViews();

        setTitleRes(StringIds.guide_title);
        getToolbar().setNavigationIcon(DrawableIds.ic_back);
        getToolbar().setNavigationOnClickListener(this::onNavigateBack);

        String title = getString(StringIds.step_open_format, getString(StringIds.app_name_secondary), getString(StringIds.step_target));
        titleText.setText(title);
        subtitleText.setText(title);
        hintText.setText(getString(StringIds.hint_basic, ThreadUtils.getAppVersion(this)));
        footerText.setText(getString(StringIds.footer_format, getString(StringIds.footer_first), getString(StringIds.footer_second)));
        // VERSION_CODES.P is API 28, so the notice block shows on Android 9 and below and is gone
        // from Android 10 up.
        findViewById(ViewIds.notice_layout).setVisibility(Build.VERSION.SDK_INT > Build.VERSION_CODES.P ? View.GONE : View.VISIBLE);
        noticeText.setVisibility(Build.VERSION.SDK_INT > Build.VERSION_CODES.P ? View.GONE : View.VISIBLE);
        noticeText.setText(getString(StringIds.notice_format, getString(StringIds.notice_arg)));
        openAppButton.setText(getString(StringIds.open_app_format, getString(StringIds.app_name_secondary)));
        // The button is offered only when the target package is installed, since openTargetApp can
        // only launch an installed app.
        openAppButton.setVisibility(ThreadUtils.isAppInstalled(this, getTargetPackage()) ? View.VISIBLE : View.GONE);

        loadGuideImage();
    }

    private void bindViews() {
        hintText = findViewById(ViewIds.hint_text);
        titleText = findViewById(ViewIds.title_text);
        subtitleText = findViewById(ViewIds.subtitle_text);
        footerText = findViewById(ViewIds.footer_text);
        noticeText = findViewById(ViewIds.notice_text);
        openAppButton = findViewById(ViewIds.action_button);
        openButton = findViewById(ViewIds.open_browser);
        guideImages[0] = findViewById(ViewIds.guide_image);

        openAppButton.setOnClickListener(this::onOpenAppClick);
        openButton.setOnClickListener(this::onOpenClick);
    }

    private String getTargetPackage() {
        return BaseConstants.Packages.YT_MUSIC;
    }

    private void onOpenAppClick(View view) {
        openTargetApp();
    }

    private void onOpenClick(View view) {
        openBrowserWithUrl();
    }

    private void onNavigateBack(View view) {
        // Back navigation explicitly starts BrowserMainActivity before finishing, so the user
        // lands in the browser even if it was not below this screen.
        startActivity(new Intent(this, BrowserMainActivity.class));
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the exit uses no animation; all three exits here (back,
        // open app, open browser) pass through it.
        overridePendingTransition(0, 0);
    }

    private void loadGuideImage() {
        String[] imageNames = {"br_youtube_guide2.webp"};
        // Local path is filesDir/video_guide/br_youtube_guide2.webp.
        String filePath = new File(new File(getFilesDir(), "video_guide"), imageNames[0]).getAbsolutePath();
        // Without a local copy, the resource path is resolved through UrlSigner
        if (!new File(filePath).exists()) {
            filePath = UrlSigner.addAuthKey("res" + File.separator + imageNames[0]);
        }
        // The placeholder drawable stays visible until Glide finishes loading either source.
        Glide.with(this).load(filePath).placeholder(DrawableIds.guide_placeholder).into(guideImages[0]);
    }

    private void openTargetApp() {
        ThreadUtils.openPackage(this, getTargetPackage());
        finish();
    }

    private void openBrowserWithUrl() {
        Intent intent = new Intent(this, BrowserMainActivity.class);
        // The incoming "url" extra is forwarded as is; when it is absent, null is put.
        intent.putExtra("url", getIntent().getStringExtra("url"));
        // With CLEAR_TOP, an existing BrowserMainActivity in the task is brought forward and the
        // activities above it are closed instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
