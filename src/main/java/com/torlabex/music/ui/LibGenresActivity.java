/*
 * Shows an ArtistListFragment under the genres title, inside the shared library container layout.
 */
package com.torlabex.music.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import app.base.ToolbarBaseActivity;
import app.library.ui2.ArtistListFragment;
import res.AppIds;
import res.AppLayouts;
import res.AppStrings;

public class LibGenresActivity extends ToolbarBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppLayouts.libContainer);
        setTitle(AppStrings.genresTitle);

        // Runs only on first creation; after recreation the fragment manager restores the existing
        // fragment, and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            ArtistListFragment f = new ArtistListFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(AppIds.fragmentContainer, f);
            ft.commit();
        }
    }
}
