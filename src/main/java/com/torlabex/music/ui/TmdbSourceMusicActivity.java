/*
 * Screen that shows a MediaSourceFragment for one media source under the music title. On first
 * creation the mediaSourceId extra from the launching intent is copied into the fragment's
 * arguments. The search menu opens LibMediaSearchActivity with mediaType 2.
 */
package com.torlabex.music.ui;

import app.library.ui2.MediaSourceFragment;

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

public class TmdbSourceMusicActivity extends ToolbarBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppLayouts.activity_fragment_container);
        setTitle(AppStrings.music);

        // This is skipped on recreation because the FragmentManager restores the fragment together
        // with its saved arguments.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            // A missing extra is forwarded as -1 rather than omitted, so the fragment always finds
            // the key.
            bundle.putInt("mediaSourceId", getIntent().getIntExtra("mediaSourceId", -1));
            Fragment fragment = new MediaSourceFragment();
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
        // Every selection lands here whatever its id, and super is not called.
        Intent intent = new Intent(getContext(), LibMediaSearchActivity.class);
        intent.putExtra("mediaType", 2);
        startActivity(intent);
        return true;
    }
}
