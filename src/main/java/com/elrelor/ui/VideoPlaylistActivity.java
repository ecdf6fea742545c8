/*
 * Shows the local video playlists by hosting PlaylistsFragment2 in content_container, under the
 * title_local_video title with a flat toolbar.
 */
package com.elrelor.ui;

import com.elrelor.R;

import app.fragments.PlaylistsFragment2;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.base.ToolbarBaseActivity;

public class VideoPlaylistActivity extends ToolbarBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_playlist);
        setTitle(R.string.title_local_video);
        getToolbar().setElevation(0);

        // Only a fresh start adds the fragment; after re-creation the fragment manager restores
        // it, and another add would stack a second copy.
        if (savedInstanceState == null) {
            PlaylistsFragment2 fragment = new PlaylistsFragment2();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction tran = fm.beginTransaction();
            tran.add(R.id.content_container, fragment);
            tran.commit();
        }
    }
}
