/*
 * Hosts the music library list on a toolbar screen and opens the library search from the menu.
 */
package com.torlabex.music.ui;

import app.base.ToolbarBaseActivity;
import app.library.ui2.MusicLibraryFragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.galvalia.music.base.ui.LibMediaSearchActivity;

public class AllSongsActivity extends ToolbarBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(res.AppLayouts.activity_all_songs);

        setTitle(res.AppStrings.all_songs);

        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the existing one, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = new MusicLibraryFragment();
            Bundle args = new Bundle();
            fragment.setArguments(args);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(res.AppIds.fragment_container, fragment);
            transaction.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(res.AppMenus.menu_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item id is not checked, so any menu item routed here opens LibMediaSearchActivity
        // and is reported as handled.
        Intent intent = new Intent(getContext(), LibMediaSearchActivity.class);
        startActivity(intent);
        return true;
    }
}
