/*
 * Full-screen login screen with three buttons. Login shows a loading dialog and calls
 * requestLogin, and the outcome arrives through onLoginResult. Privacy opens a web view action on
 * a bundled HTML page. Cancel just finishes. On success the activity sets RESULT_OK and closes; on
 * failure it stays open and shows a toast.
 */
package com.elrelor.lib.base.ui;

import dialog.LoadingDialog;
import base.BaseSupportActivity;
import com.elrelor.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;

import toast.ToastUtils;

public class AccountLoginActivity extends BaseSupportActivity {
    private View loginButton;
    private View privacyButton;
    private View cancelButton;
    /**
     * A new dialog is created on each login click, and it is dismissed in onLoginResult. The field
     * stays null until the first click.
     */
    LoadingDialog progressDialog;

    @Override
    protected void onLoginResult(boolean isOk) {
        // The null check covers a result that arrives before any login click created a dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (!isOk) {
            ToastUtils.makeText(Framework.getContext(), R.string.login_failed).show();
            return;
        }
        // RESULT_OK lets the caller tell a finished login apart from a cancel, because cancel
        // finishes without setting a result.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    @Override
    protected boolean needLogin() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_login);
        initViews();
    }

    private void initViews() {
        loginButton = findViewById(R.id.login_button);
        privacyButton = findViewById(R.id.privacy_button);
        cancelButton = findViewById(R.id.cancel_button);

        // Each button forwards to a private handler. The view argument is passed along but never
        // read.
        loginButton.setOnClickListener(v -> onLoginClick(v));
        privacyButton.setOnClickListener(v -> onPrivacyClick(v));
        cancelButton.setOnClickListener(v -> onCancelClick(v));
    }

    private void onLoginClick(View view) {
        startLogin();
    }

    private void onPrivacyClick(View view) {
        openPrivacyPolicy(view);
    }

    private void onCancelClick(View view) {
        closeActivity(view);
    }

    private void closeActivity(View view) {
        finish();
    }

    private void startLogin() {
        // The field is replaced on each attempt, so onLoginResult only dismisses the dialog from
        // the latest click.
        progressDialog = new LoadingDialog(this, false);
        progressDialog.show();
        requestLogin();
    }

    private void openPrivacyPolicy(View view) {
        Intent intent = new Intent();
        intent.setAction(BaseConstants.getWebViewAction());
        // The target activity reads the extras title and url. setPackage limits the intent to
        // activities in this app's package.
        intent.putExtra("title", getContext().getString(R.string.privacy_policy));
        intent.putExtra("url", "file:///android_asset/privacy_en.html");
        intent.setPackage(Framework.getContext().getPackageName());
        getContext().startActivity(intent);
    }
}
