/*
 * Supplies the content view for a search placeholder on the video player fragment base, inflating
 * the placeholder layout without attaching it to the container.
 */
package com.galvalia.app.youtube.music.ui;

import res.LayoutIds;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class YTMusicSearchPlaceholderFragment extends VideoPlayerFragment {


    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.searchPlaceholderFragment, container, false);
    }
}
