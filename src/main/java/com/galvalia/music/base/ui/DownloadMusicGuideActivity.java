package com.galvalia.music.base.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import resources.Ids;
import resources.Layouts;

import guide.BaseGuideActivity;

/**
 * Guide screen: Next opens MusicDownloadGuideActivity and closes this one, and Close simply
 * finishes.
 */
public class DownloadMusicGuideActivity extends BaseGuideActivity {

    private View nextButton;
    private View closeButton;

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    @Override
    protected boolean showsNavigationIcon() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activity_download_music_guide);

        initViews();
    }

    private void initViews() {
        nextButton = findViewById(Ids.confirm_button);
        closeButton = findViewById(Ids.close_button);

        nextButton.setOnClickListener(v -> onNextClick(v));
        closeButton.setOnClickListener(v -> onCloseClick(v));
    }

    private void onNextClick(View v) {
        openMusicDownloadGuide();
    }

    private void onCloseClick(View v) {
        finishGuide();
    }

    /**
     * Finishes after starting the next guide, so going back from it skips this screen.
     */
    private void openMusicDownloadGuide() {
        startActivity(new Intent(this, MusicDownloadGuideActivity.class));
        finish();
    }

    private void finishGuide() {
        finish();
    }
}
