package com.torlabex.browser.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import com.elrelor.R;

import app.base.ToolbarBaseActivity;

/**
 * The browser's bookmarks and history in one list, with multi-select delete.
 */
public class BookmarkHistoryActivity extends ToolbarBaseActivity {
    private FolderListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark_history);
        setTitleText(getString(R.string.list_title_start) + "/" + getString(R.string.list_title_end));
        fragment = new FolderListFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.browser_container, fragment).commitNow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && fragment.handleBackKey(event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
