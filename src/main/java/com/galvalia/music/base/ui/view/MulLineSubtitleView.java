/*
 * Vertical list of subtitle cues for the current media; tapping a cue seeks the shared MediaPlayer
 * to that cue's start time and shows a confirmation toast. Callers push data with updateData,
 * which also installs an empty-state view on the first call, and can read the displayed list back
 * with getData.
 */
package com.galvalia.music.base.ui.view;

import app.ui.adapter.ItemSizeAdapter;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.galvalia.app.youtube.api.util.SubtitleCueUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;

import java.util.ArrayList;
import java.util.List;

import app.resources.StringIds;

import toast.ToastUtils;

public class MulLineSubtitleView extends RecyclerViewForEmpty {
    private ItemSizeAdapter mAdapter;

    public MulLineSubtitleView(Context context) {
        this(context, null);
    }

    public MulLineSubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mAdapter = new ItemSizeAdapter(getContext(), new ArrayList<>());
        setAdapter(mAdapter);
        // The seek uses the item's start time as given, with no conversion, so the time units must
        // match what MediaPlayer.seekTo expects.
        mAdapter.setOnItemClickListener(item -> {
            MediaPlayer.getInstance().seekTo(item.getStartTime());
            ToastUtils.info(Framework.getContext(), StringIds.seekedToSubtitle).show();
        });
    }

    public List<SubtitleCueUtils.SubtitleItem> getData() {
        return mAdapter.getItems();
    }

    public void updateData(List<SubtitleCueUtils.SubtitleItem> subtitleItems, MusicItemInfo miInfo, MediaPlayer.SubtitleIndex subtitleIndex) {
        // The empty view is built only on the first call, so later calls with a different track or
        // subtitle index keep the empty view bound to the first ones.
        if (!hasSetEmptyView()) {
            SubtitleEmptyView emptyView = new SubtitleEmptyView(getContext());
            // The empty view receives the track and subtitle index so it can reflect which
            // subtitle source produced no items.
            emptyView.attach(miInfo, subtitleIndex);
            setEmptyView(emptyView);
        }
        mAdapter.setItems(subtitleItems);
    }
}
