/*
 * Screen that wraps a TmdbFolderFragment under the other-videos title, passing it the caller's
 * mediaSourceId. The fragment is added only on a fresh start. The search menu launches
 * LibMediaSearchActivity with mediaType 0.
 */
package com.torlabex.music.ui;

import app.media.list.TmdbFolderFragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.base.ToolbarBaseActivity;

import com.galvalia.music.base.ui.LibMediaSearchActivity;

import res.AppIds;
import res.AppLayouts;
import res.AppMenus;
import res.AppStrings;

public class TmdbSourceOthersActivity extends ToolbarBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppLayouts.activity_fragment_container);
        setTitle(AppStrings.other_videos);

        // This guard keeps a restored instance from adding a duplicate fragment on top of the one
        // the FragmentManager brings back.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            // When the launching intent lacks mediaSourceId, the fragment is given -1 under the
            // same key.
            bundle.putInt("mediaSourceId", getIntent().getIntExtra("mediaSourceId", -1));
            Fragment fragment = new TmdbFolderFragment();
            fragment.setArguments(bundle);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(AppIds.fragment_container, fragment);
            transaction.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(AppMenus.menu_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No id check is made, so any item selection starts the search screen and reports the
        // event as handled.
        Intent intent = new Intent(getContext(), LibMediaSearchActivity.class);
        intent.putExtra("mediaType", 0);
        startActivity(intent);
        return true;
    }
}
