/*
 * Screen that hosts a TmdbSourceOnlyTabsFragment in the shared single-container layout and offers
 * a search menu. onCreate inflates the layout, sets the title and adds the fragment once.
 * onCreateOptionsMenu supplies the search item, and any selection opens LibMediaSearchActivity
 * with a mediaType extra of 0.
 */
package com.torlabex.music.ui;

import app.fragments.TmdbSourceOnlyTabsFragment;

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

public class TmdbOthersActivity extends ToolbarBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppLayouts.activity_fragment_container);
        setTitle(AppStrings.other_videos);

        // Only add the fragment on a fresh start. After recreation the FragmentManager restores
        // the earlier one, and adding it again would stack a second copy in the container.
        if (savedInstanceState == null) {
            Fragment fragment = new TmdbSourceOnlyTabsFragment();
            Bundle bundle = new Bundle();
            // The arguments bundle is empty, so the fragment receives nothing from this screen's
            // intent.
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
        // The item id is not checked, so every selection routed here opens search, and super is
        // never called.
        Intent intent = new Intent(getContext(), LibMediaSearchActivity.class);
        intent.putExtra("mediaType", 0);
        startActivity(intent);
        return true;
    }
}
