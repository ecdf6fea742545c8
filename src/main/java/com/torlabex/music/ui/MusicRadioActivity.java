/*
 * Hosts a StationsFragment in the radio layout and offers a search menu whose items all open the
 * shared media search.
 */
package com.torlabex.music.ui;

import app.fragments.StationsFragment;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.galvalia.music.base.util.MusicUtils;

import app.base.ToolbarBaseActivity;
import res.AppIds;
import res.AppLayouts;
import res.AppMenus;
import res.AppStrings;

public class MusicRadioActivity extends ToolbarBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppLayouts.radioLayout);
        setTitle(AppStrings.radioTitle);

        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragment, and adding another would stack a second copy in the container.
        if (savedInstanceState == null) {
            Fragment fragment = new StationsFragment();

            FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
            fm.add(AppIds.fragmentContainer, fragment);
            fm.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(AppMenus.searchMenu, menu);
        return true;
    }

    /**
     * Every item opens search, whatever its id.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MusicUtils.openSearch(this);
        return true;
    }
}
