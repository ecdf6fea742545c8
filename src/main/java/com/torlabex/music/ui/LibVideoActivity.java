/*
 * Shows a PlaceholderTabFragment under the videos title and sends any menu selection to
 * LibMediaSearchActivity. The fragment is added only on first creation, because the fragment
 * manager restores it after recreation.
 */
package com.torlabex.music.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import com.galvalia.music.base.ui.LibMediaSearchActivity;

import app.base.ToolbarBaseActivity;
import app.library.ui2.PlaceholderTabFragment;
import res.AppIds;
import res.AppLayouts;
import res.AppMenus;
import res.AppStrings;

public class LibVideoActivity extends ToolbarBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppLayouts.libContainer);
        setTitle(AppStrings.videosTitle);

        if (savedInstanceState == null) {
            PlaceholderTabFragment f = new PlaceholderTabFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(AppIds.fragmentContainer, f);
            ft.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(AppMenus.libMenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item opens the search screen, whatever its id; mediaType 0 is the value
        // MusicAnalyzeActivity pairs with its video title.
        Intent intent = new Intent(this, LibMediaSearchActivity.class);
        intent.putExtra("mediaType", 0);
        startActivity(intent);
        return true;
    }
}
