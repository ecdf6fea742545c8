package com.torlabex.fb.download.ui;

import android.os.Bundle;

import com.elrelor.R;

import app.base.ToolbarBaseActivity;
import app.library.ui2.DownloadLibraryFragment;

/**
 * The download manager (the download.manager action): the downloads in their tabs, running,
 * done and failed.
 */
public class DownloadManagerActivity extends ToolbarBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_manager);
        setTitleText(getString(R.string.browser_downloads));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.download_manager_container, new DownloadLibraryFragment()).commit();
        }
    }
}
