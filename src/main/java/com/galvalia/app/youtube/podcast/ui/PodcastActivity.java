/*
 * Hosts the podcast section: it sets the podcasts title over a toolbar with no elevation, adds a
 * PodcastContainerFragment into the fragment container on first creation, and sends its menu to
 * the music search screen.
 */
package com.galvalia.app.youtube.podcast.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import app.base.ToolbarBaseActivity;

import com.galvalia.music.base.util.MusicUtils;

import podcast.PodcastContainerFragment;
import res.R;

public class PodcastActivity extends ToolbarBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_utility);
        setTitle(R.string.podcasts);
        getToolbar().setElevation(0);

        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the earlier one, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            PodcastContainerFragment fragment = new PodcastContainerFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.fragment, fragment);
            ft.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.music_search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected item opens search and is reported as handled.
        MusicUtils.openSearch(this);
        return true;
    }
}
