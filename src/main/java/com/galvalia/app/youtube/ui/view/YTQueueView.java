/*
 * A row summarising the play queue: the now-playing track title, then a line with the queue name
 * (or the current item's artist) and the position within the queue. The data comes from the
 * MediaPlayer and PlayQueueManager singletons. The row fills itself at construction and on each
 * updateUI call, and does not refresh on its own, so callers must call updateUI when the track or
 * queue changes. Tapping the row opens the queue dialog.
 */
package com.galvalia.app.youtube.ui.view;

import app.resids.LayoutIds2;
import app.resids.StringRes;
import app.resids.ViewIds;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.player.queue.PlayQueue;
import com.torlabex.download.engine.player.queue.PlayQueueManager;
import com.torlabex.whatsapp.sticker.base.Framework;

import queuedialog.QueueDialog;

import java.util.ArrayList;
import java.util.List;

public class YTQueueView extends LinearLayout {

    public YTQueueView(Context context) {
        this(context, null);
    }

    public YTQueueView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(LayoutIds2.queue, this);
        bindView(this);

        updateUI();
    }

    private void bindView(View root) {
        titleTV = root.findViewById(ViewIds.titleTV);
        infoTV = root.findViewById(ViewIds.infoTV);
        mRootView = root.findViewById(ViewIds.rootView);

        mRootView.setOnClickListener(v -> onItemClicked());
    }

    private void onItemClicked() {
        new QueueDialog(getContext()).show();
    }

    public void updateUI() {
        MusicItemInfo currentInfo = MediaPlayer.getInstance().getCurrentItem();
        // With nothing playing, both texts keep their previous content, which on the first call is
        // the layout's.
        if (currentInfo == null) {
            return;
        }

        MusicItemInfo item = PlayQueueManager.getInstance().getCurrentItem();
        if (item != null) {
            // The track name is HTML-escaped before it goes into the format string, which is then
            // parsed as HTML. Markup inside a track name shows as plain text, while the format's
            // own markup renders.
            titleTV.setText(Html.fromHtml(getContext().getString(StringRes.nowPlayingFormat,
                    Html.escapeHtml(String.valueOf(item.getTrack())))));
        } else {
            titleTV.setText(getContext().getString(StringRes.noTrack));
        }
        infoTV.setText(createInfo(currentInfo.getArtist()));
    }

    // Queue name (or artist) followed by the position in the queue
    private String createInfo(String artist) {
        List<String> items = new ArrayList<>();
        PlayQueue playQueue = PlayQueueManager.getInstance().getCurrentQueue();
        if (playQueue != null) {
            items.add(playQueue.getName());
        } else {
            items.add(artist);
        }

        // The current index is zero-based, so it is shifted by one: index 2 in a 10-item list
        // passes 3 and 10 to the format.
        items.add(Framework.getContext().getString(StringRes.queueCountFormat,
                String.valueOf(PlayQueueManager.getInstance().getCurrentIndex() + 1),
                String.valueOf(PlayQueueManager.getInstance().getPlayList().size())));
        // The parts are joined with a spaced bullet, giving "queue name • position text".
        return String.join(" • ", items);
    }

    private TextView titleTV;
    private TextView infoTV;
    private View mRootView;
}
