/*
 * Guide screen with two exits. Skip only closes it. Start opens InsMainActivity, closes the guide
 * and stores false for "key_show_ins_guide" through SharePreferenceManager.markGuide. Both paths
 * end in the overridden finish, which turns off the closing animation.
 */
package com.torlabex.instagram.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalmelia.lib.uitls.SharePreferenceManager;

import guide.BaseGuideActivity;

public class InsGuideActivity extends BaseGuideActivity {
    private View startButton;
    private View skipButton;

    private void initViews() {
        startButton = findViewById(res.Ids.start_button);
        skipButton = findViewById(res.Ids.skip_button);

        skipButton.setOnClickListener(v -> onSkipClick(v));
        startButton.setOnClickListener(v -> onStartClick(v));
    }

    private void onSkipClick(View view) {
        closeGuide();
    }

    private void onStartClick(View view) {
        openMainAndFinish();
    }

    private void closeGuide() {
        finish();
    }

    private void openMainAndFinish() {
        startActivity(new Intent(this, InsMainActivity.class));
        finish();
        // Only the start path reaches this call, so skipping leaves the stored flag as it was.
        SharePreferenceManager.markGuide("key_show_ins_guide", false);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations makes each close through finish, from either button,
        // happen without a transition animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(res.Layouts.activity_ins_guide);
        initViews();
    }
}
