package com.torlabex.browser.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.elrelor.R;
import com.torlabex.browser.ui.view.BrowserTopBarView;
import com.torlabex.download.engine.ui.BatchDownloadProviderActivity;

import app.base.ToolbarBaseActivity;

/**
 * The in-app browser: a top bar with the address, refresh and menu over one browser page. The
 * "url" extra (or the intent's data) is opened; without one the home page of favourite sites shows.
 */
public class BrowserMainActivity extends ToolbarBaseActivity {
    private BrowserFragment browserFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (forwardSongs(getIntent())) {
            finish();
            return;
        }
        setContentView(R.layout.activity_browser_main);
        BrowserTopBarView topBarView = findViewById(R.id.browser_top_bar);
        browserFragment = (BrowserFragment) getSupportFragmentManager().findFragmentById(R.id.browser_container);
        if (browserFragment == null) {
            browserFragment = new BrowserFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.browser_container, browserFragment).commitNow();
        }
        browserFragment.setTopBar(topBarView);
        topBarView.setOnTopBarActionListener(new BrowserTopBarView.OnTopBarActionListener() {
            @Override
            public void onHostClick() {
                browserFragment.showHome();
            }

            @Override
            public void onRefresh() {
                browserFragment.refresh();
            }
        });
        openIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (forwardSongs(intent)) {
            return;
        }
        setIntent(intent);
        openIntent(intent);
    }

    /** Songs sent with the download action (MusicDownloadHelper) go on to the batch download screen. */
    private boolean forwardSongs(Intent intent) {
        if (!intent.hasExtra("musicItemInfoList")) {
            return false;
        }
        startActivity(new Intent(intent).setClass(this, BatchDownloadProviderActivity.class));
        return true;
    }

    private void openIntent(Intent intent) {
        String url = intent.getStringExtra("url");
        if (url == null && intent.getData() != null) {
            url = intent.getDataString();
        }
        browserFragment.loadUrl(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The page's file chooser (BaseWebChromeClient) asks with request code 1000.
        if (requestCode == 1000 && browserFragment != null) {
            browserFragment.onFileChooserResult(resultCode, data);
        }
    }

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && browserFragment.handleBackKey(event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
