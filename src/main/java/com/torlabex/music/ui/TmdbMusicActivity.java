/*
 * Hosts a TmdbSourceTabsFragment in the shared library layout with an empty argument bundle. Every
 * options-menu item opens the library search with mediaType 2.
 */
package com.torlabex.music.ui;

import app.fragments.TmdbSourceTabsFragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.galvalia.music.base.ui.LibMediaSearchActivity;

import app.base.ToolbarBaseActivity;
import res.AppIds;
import res.AppLayouts;
import res.AppMenus;
import res.AppStrings;

public class TmdbMusicActivity extends ToolbarBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppLayouts.libraryLayout);

        setTitle(AppStrings.tmdbTitle);

        // Only on a fresh start; the fragment gets an empty Bundle rather than the intent extras,
        // so nothing from the launching intent reaches it.
        if (savedInstanceState == null) {
            Fragment mediaTabsFragment = new TmdbSourceTabsFragment();
            Bundle args = new Bundle();
            mediaTabsFragment.setArguments(args);

            FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
            fm.add(AppIds.fragmentContainer, mediaTabsFragment);
            fm.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(AppMenus.searchMenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item opens search; mediaType 2 is what this screen passes, where
        // OfflineVideoActivity passes 0.
        Intent intent = new Intent(getContext(), LibMediaSearchActivity.class);
        intent.putExtra("mediaType", 2);
        startActivity(intent);
        return true;
    }

}
