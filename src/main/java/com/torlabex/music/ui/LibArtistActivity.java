/*
 * Hosts a LibraryTracksFragment under the artists title and offers a menu that opens
 * LibArtistSearchActivity with the fragment's track list. The fragment is created once and found
 * again after recreation, so artistFragment is set before any menu callback reads it.
 */
package com.torlabex.music.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import com.torlabex.whatsapp.sticker.base.Framework;

import java.util.ArrayList;

import app.base.ToolbarBaseActivity;
import app.ui.library.LibraryTracksFragment;
import res.AppIds;
import res.AppLayouts;
import res.AppMenus;
import res.AppStrings;

public class LibArtistActivity extends ToolbarBaseActivity {
    private LibraryTracksFragment artistFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppLayouts.libArtist);
        setTitle(AppStrings.artistsTitle);

        // After recreation the fragment manager has already restored the fragment into the
        // container, so it is looked up here instead of adding a second copy.
        if (savedInstanceState != null) {
            artistFragment = (LibraryTracksFragment) getSupportFragmentManager().findFragmentById(AppIds.fragmentContainer);
            return;
        }
        artistFragment = new LibraryTracksFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(AppIds.fragmentContainer, artistFragment);
        ft.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(AppMenus.libMenu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checked each time the menu is prepared, so the YTM item is visible only while the config
        // reports support.
        boolean supportYtmSearch = Framework.getConfig().supportYTMSearch();
        menu.findItem(AppIds.supportYtmMenuItem).setVisible(supportYtmSearch);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent(this, LibArtistSearchActivity.class);
        // Every item reaches this code, whatever its id. The cast requires getTracks to return an
        // ArrayList, which putExtra stores as a Serializable under "data", the key
        // LibArtistSearchActivity reads.
        intent.putExtra("data", (ArrayList) artistFragment.getTracks());
        startActivity(intent);
        return true;
    }
}
