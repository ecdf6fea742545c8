/*
 * Library entry row. updateData stores the song list, shows its count and hides the row when the
 * list is empty. Tapping the row opens LibrarySongListActivity with a LIBRARY playlist summary
 * plus the full song list. The click handler reads the list stored by updateData, so updateData
 * has to run first with at least one song.
 */
package com.galvalia.music.base.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvalia.music.base.ui.LibrarySongListActivity;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.db.PlayListInfo;
import com.torlabex.download.engine.db.PlayListType;

import java.util.ArrayList;
import java.util.List;

import app.resources.LayoutIds;
import app.resources.StringIds;
import resources.ViewIds;

public class LibrarySongView extends LinearLayout {

    private List<MusicItemInfo> mMusicItemInfoList;

    private TextView infoTV;

    private View mLibraryView;

    public LibrarySongView(Context context) {
        this(context, null);
    }

    public LibrarySongView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds.library_song_view, this);
        bindView(this);
    }

    private void bindView(View view) {
        infoTV = view.findViewById(ViewIds.info_tv);
        mLibraryView = view.findViewById(ViewIds.library_view);

        mLibraryView.setOnClickListener(v -> showAll());
    }

    private void showAll() {
        PlayListInfo playListInfo = new PlayListInfo();
        playListInfo.playListType = PlayListType.LIBRARY;
        // The first song's poster is used as the playlist artwork.
        playListInfo.artworkUrl = mMusicItemInfoList.get(0).getPosterUrl();
        playListInfo.name = getContext().getString(StringIds.library);
        playListInfo.songCount = mMusicItemInfoList.size();

        Intent intent = new Intent(getContext(), LibrarySongListActivity.class);
        intent.putExtra("playListInfo", playListInfo);
        // The stored list is cast to ArrayList so it can be passed as an extra, so callers must
        // hand updateData an ArrayList.
        intent.putExtra("data", (ArrayList<MusicItemInfo>) mMusicItemInfoList);
        getContext().startActivity(intent);
    }

    public void updateData(List<MusicItemInfo> musicItemInfoList) {
        mMusicItemInfoList = musicItemInfoList;

        infoTV.setText(getContext().getString(StringIds.library_song_count, musicItemInfoList.size()));

        // Hiding the row when the list is empty also keeps it from being tapped with no songs.
        setVisibility(CollectionUtils.isEmpty(musicItemInfoList) ? GONE : VISIBLE);
    }
}
