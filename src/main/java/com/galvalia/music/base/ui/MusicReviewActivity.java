/*
 * Shows a guide screen offering a Spotify login or a close button. Login builds the Spotify
 * authorization URL from the app's client id and a redirect on the app's server. It passes that
 * URL and a title to ThirdWebLoginActivity and then finishes. Both exits skip the transition
 * animation.
 */
package com.galvalia.music.base.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torlabex.download.engine.ui.ThirdWebLoginActivity;

import guide.BaseGuideActivity;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import server.ServerConfig;
import spotify.SpotifyConfig;

public class MusicReviewActivity extends BaseGuideActivity {

    private View spotifyLoginButton, cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.reviewLayout);
        bindViews();
    }

    private void bindViews() {
        spotifyLoginButton = findViewById(ViewIds.spotifyLoginButton);
        cancelButton = findViewById(ViewIds.closeButton);
        spotifyLoginButton.setOnClickListener(this::onLoginClick);
        cancelButton.setOnClickListener(this::onCancelClick);
    }

    private void onLoginClick(View view) {
        startSpotifyLogin();
    }

    private void onCancelClick(View view) {
        closeScreen();
    }

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    /**
     *spotify登录
     */
    private void startSpotifyLogin() {
        // The path is appended directly to ServerConfig.baseUrl, so baseUrl has to end with a
        // slash for the redirect to be well formed.
        String redirectUri = ServerConfig.baseUrl + "api/spotify/auth";

        // Requests the authorization-code flow with only the user-read-private scope. The redirect
        // URI is inserted as is.
        String authUrl = String.format(
                "https://accounts.spotify.com/authorize?client_id=%s&response_type=code&scope=user-read-private&redirect_uri=%s",
                SpotifyConfig.getClientId(), redirectUri);

        Intent intent = new Intent(this, ThirdWebLoginActivity.class);
        intent.putExtra("title", getString(StringIds.loginTitle));
        intent.putExtra("loginUrl", authUrl);
        startActivity(intent);

        // The guide closes once the login screen has been started.
        finish();
    }

    /**
     * 退出
     */
    private void closeScreen() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
