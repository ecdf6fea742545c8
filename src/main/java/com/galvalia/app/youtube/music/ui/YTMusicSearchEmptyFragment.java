/*
 * Supplies the content view for an empty search state: the music player fragment base calls
 * createContentView, which inflates the search-empty layout without attaching it to the container.
 */
package com.galvalia.app.youtube.music.ui;

import res.LayoutIds;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class YTMusicSearchEmptyFragment extends MusicPlayerFragment {


    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.searchEmptyFragment, container, false);
    }
}
