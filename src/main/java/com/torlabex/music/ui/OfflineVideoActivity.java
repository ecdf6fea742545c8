/*
 * Hosts a MediaTabsFragment for offline media in the shared library layout, passing it the intent
 * extras. Ads are turned off for this screen, and every options-menu item opens the library search
 * with mediaType 0.
 */
package com.torlabex.music.ui;

import app.fragments.MediaTabsFragment;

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

public class OfflineVideoActivity extends ToolbarBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppLayouts.libraryLayout);
        setTitle(AppStrings.offlineTitle);

        // Only on a fresh start; after recreation the fragment manager restores the fragment
        // already added.
        if (savedInstanceState == null) {
            Fragment favoriteFragment = new MediaTabsFragment();
            Bundle arg = getIntent().getExtras();
            favoriteFragment.setArguments(arg);

            FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
            fm.add(AppIds.fragmentContainer, favoriteFragment);
            fm.commit();
        }
    }

    @Override
    public boolean shouldShowAd() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(AppMenus.offlineVideoMenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item opens search; the mediaType extra of 0 is what this screen passes, where
        // TmdbMusicActivity passes 2.
        Intent intent = new Intent(getContext(), LibMediaSearchActivity.class);
        intent.putExtra("mediaType", 0);
        startActivity(intent);
        return true;
    }

}
