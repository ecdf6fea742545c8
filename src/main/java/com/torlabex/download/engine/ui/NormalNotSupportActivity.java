/*
 * Shows the not-supported layout with two buttons, and each button only finishes the activity. The
 * primary button is held as closeButton and the secondary one as okButton, so which view a field
 * refers to comes from these bindings rather than from the names.
 */
package com.torlabex.download.engine.ui;

import android.os.Bundle;
import android.view.View;

import guide.BaseGuideActivity;
import app.res.ids.LayoutIds2;
import app.res.ids.ViewIds;

public class NormalNotSupportActivity extends BaseGuideActivity {

    private View closeButton;
    private View okButton;

    @Override
    protected boolean needAdapterBackKey() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_normal_not_support);
        initViews();
    }

    private void initViews() {
        closeButton = findViewById(ViewIds.primary_button);
        okButton = findViewById(ViewIds.secondary_button);

        closeButton.setOnClickListener(this::onCloseClick);
        okButton.setOnClickListener(this::onOkClick);
    }

    private void onCloseClick(View v) {
        dismissAndFinish();
    }

    private void onOkClick(View v) {
        finishAfterOk();
    }

    private void dismissAndFinish() {
        finish();
    }

    private void finishAfterOk() {
        finish();
    }
}
