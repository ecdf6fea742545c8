/*
 * Explains signing in and starts the web login. onCreate makes the toolbar flat and transparent
 * and fills the three texts with the site name, adding the app name to the subtitle. It also shows
 * this app's icon. Tapping the action button opens YTWebLoginActivity and finishes this screen, so
 * going back skips it.
 */
package com.galvalia.app.youtube.ui;

import app.resids.LayoutIds2;
import app.resids.StringRes;
import app.resids.ViewIds;

import guide.BaseGuideActivity;
import api.ApiUrls;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmelia.lib.uitls.ThreadUtils;

public class YTLoginGuideActivity extends BaseGuideActivity {

    private TextView titleView;
    private TextView subtitleView;
    private TextView actionText;
    private ImageView appIcon;
    private View loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds2.loginGuide);
        initViews();

        setTitle("");
        getToolbar().setElevation(0.0f);
        getToolbar().setBackgroundColor(getResources().getColor(android.R.color.transparent));

        titleView.setText(getString(StringRes.loginGuideTitle, ApiUrls.getSiteName()));
        subtitleView.setText(getString(StringRes.loginGuideDesc, ApiUrls.getSiteName(), ThreadUtils.getAppName(this)));
        actionText.setText(getString(StringRes.loginAction, ApiUrls.getSiteName()));

        // If the package lookup fails, the icon keeps whatever the layout gives it.
        try {
            String packageName = getApplicationContext().getPackageName();
            PackageManager packageManager = getApplicationContext().getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            appIcon.setImageDrawable(packageManager.getApplicationIcon(info));
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    private void initViews() {
        titleView = findViewById(ViewIds.titleText);
        subtitleView = findViewById(ViewIds.subtitleText);
        actionText = findViewById(ViewIds.actionButton);
        appIcon = findViewById(ViewIds.appIcon);

        // actionText and loginButton are the same view, the action button, used once for its label
        // and once for its click.
        loginButton = findViewById(ViewIds.actionButton);
        loginButton.setOnClickListener(v -> onLoginClick(v));
    }

    private void onLoginClick(View view) {
        openLogin();
    }

    private void openLogin() {
        Intent intent = new Intent(this, YTWebLoginActivity.class);
        startActivity(intent);
        // Finishing removes this guide from the back stack once the login screen has started.
        finish();
    }
}
