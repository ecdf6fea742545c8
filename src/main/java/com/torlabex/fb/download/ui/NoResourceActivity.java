package com.torlabex.fb.download.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.torlabex.fb.download.ui.view.NoResourceView;

/**
 * The "no resource" panel over the app's own screen: what went wrong with the page, with login,
 * view-page, contact and update actions. Extras: websiteUrl, message, errorUrl, shouldLogin.
 */
public class NoResourceActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NoResourceView view = new NoResourceView(this);
        setContentView(view);
        String url = getIntent().getStringExtra("websiteUrl");
        view.updateUI(this, url == null ? "" : url, getIntent().getStringExtra("message"),
                getIntent().getStringExtra("errorUrl"), getIntent().getBooleanExtra("shouldLogin", false));
        view.setActionListener(this::finish);
    }
}
