package com.torlabex.fb.download.ui;

import android.os.Bundle;

import app.base.ToolbarBaseActivity;
import app.fragments.LibraryFragment;

import com.elrelor.R;

/**
 * The download manager (the action download.manager): the library's download tabs.
 */
public class DownloadManagerActivity extends ToolbarBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_manager);
        setTitleRes(R.string.download_manager_title);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new LibraryFragment())
                    .commit();
        }
    }
}
