/*
 * Shows a placeholder with two actions for a track without subtitles: one opens a subtitle
 * download page and the other lets the user pick a subtitle file, both through SubtitleHelper.
 * Each action passes the track info and subtitle index last given to attach. Attach should
 * therefore run before the user can tap; until then both values are null.
 */
package com.galvalia.music.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import app.player.SubtitleHelper;

import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;

import app.resources.LayoutIds;
import resources.ViewIds;

public class SubtitleEmptyView extends LinearLayout {

    private MusicItemInfo mMusicItemInfo;
    private MediaPlayer.SubtitleIndex mSubtitleIndex;

    public SubtitleEmptyView(Context context) {
        this(context, null);
    }

    public SubtitleEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds.layoutSubtitleEmpty, this);
        findViewById(ViewIds.downloadView).setOnClickListener(v -> onDownloadClicked());
        findViewById(ViewIds.selectView).setOnClickListener(v -> onSelectClicked());
    }

    private void onDownloadClicked() {
        SubtitleHelper.openSubtitleDownloadPage(getContext(), mMusicItemInfo, mSubtitleIndex);
    }

    private void onSelectClicked() {
        SubtitleHelper.pickSubtitleFile(getContext(), mMusicItemInfo, mSubtitleIndex);
    }

    /**
     * Stores the targets that both click handlers read; calling it again replaces them.
     */
    public void attach(MusicItemInfo musicItemInfo, MediaPlayer.SubtitleIndex subtitleIndex) {
        mMusicItemInfo = musicItemInfo;
        mSubtitleIndex = subtitleIndex;
    }
}
