/*
 * Shows a song's lyric as text in an inflated layout, and hides the no-result panel once there is
 * text to show. init looks up the stored lyric for the given metadata through LyricHelper. It
 * turns that lyric into a string and hands it to updateLyrics. getLyrics reads back whatever text
 * the view currently holds.
 */
package com.galvalia.music.base.lyrics.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvalia.music.base.lyrics.Metadata;
import com.galvalia.music.base.lyrics.request.LyricHelper;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.lyric.Lyric;

import app.resources.LayoutIds;
import resources.ViewIds;

public class PasteLyricView extends LinearLayout {

    /**
     * Holds the displayed lyric; getLyrics reads its editable text, so edits made in the view are
     * what get returned.
     */
    private TextView lyricTV;
    /**
     * Panel shown while there is no lyric; it is hidden only when updateLyrics receives non-empty
     * text.
     */
    private View noResultVG;

    public PasteLyricView(Context context) {
        this(context, null);
    }

    public PasteLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(LayoutIds.pasteLyricLayout, this);
        bindView(this);
    }

    private void bindView(View root) {
        lyricTV = root.findViewById(ViewIds.lyricTV);
        noResultVG = root.findViewById(ViewIds.noResultVG);
    }

    /**
     * Builds an "mm:ss.xx" stamp with hundredths, e.g. 65432 ms gives 65 s, so 1 minute, 5 seconds
     * and 432 ms, which is written as "01:05.43".
     */
    private String formatMillisToTime(long millis) {
        int seconds = (int) (millis / 1000);
        int minutes = seconds / 60;
        seconds %= 60;
        int milliseconds = (int) (millis % 1000);
        return String.format("%02d:%02d.%02d", minutes, seconds, milliseconds / 10);
    }

    /**
     * Returns null for a missing lyric, the plain lineBody when there are no timed lines, and
     * otherwise one "[mm:ss.xx]text" row per timed line, each ending in a newline.
     */
    private String getLyricContent(Lyric lyric) {
        if (lyric == null) {
            return null;
        }

        if (CollectionUtils.isEmpty(lyric.lrcLineList)) {
            return lyric.lineBody;
        }
        StringBuilder sb = new StringBuilder();
        for (Lyric.Line line : lyric.lrcLineList) {
            sb.append("[" + formatMillisToTime(line.time) + "]" + line.lrcContent + "\n");
        }
        return sb.toString();
    }

    /**
     * Yields "" rather than null when the text view has no editable text or it is empty.
     */
    public String getLyrics(){
        Editable editable = lyricTV.getEditableText();
        return editable == null || editable.length() == 0 ? "" : editable.toString();
    }

    /**
     * Nothing changes when no lyric is found or its content is empty, so the no-result panel stays
     * visible.
     */
    public void init(Metadata metadata) {
        Lyric lyric = LyricHelper.getLyric(metadata);
        String lyricContent = getLyricContent(lyric);
        if (!TextUtils.isEmpty(lyricContent)) {
            updateLyrics(lyricContent);
        }
    }

    /**
     * Empty input returns early and leaves the current text and visibility as they are.
     */
    public void updateLyrics(String lyric) {
        if (TextUtils.isEmpty(lyric)) {
            return;
        }
        lyricTV.setText(lyric);
        lyricTV.setVisibility(VISIBLE);
        noResultVG.setVisibility(GONE);
    }
}
