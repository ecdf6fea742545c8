/*
 * Header above the playback queue. It shows a title built from the current queue's name and the
 * play list size, the repeat-mode icon and label, and action buttons. All state is read from the
 * PlayQueueManager singleton, never kept here. The repeat button switches the mode and refreshes
 * with a toast, while onPlayRepeatModeChanged refreshes silently. updateUI(privateOn) hides the
 * action row and rebuilds the title; the constructor calls it with false.
 */
package com.galvalia.app.youtube.music.ui.view;

import Q1.DrawableIds;
import org.greenrobot.eventbus.EventBus;
import Q1.ResourceIds;
import Q1.LayoutIds;
import Q1.StringRes;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvalia.music.base.event.ABPlayEvent;
import com.galvalia.music.base.lyrics.view.AbsPlayView;
import com.galvalia.music.base.ui.BatchSelectSongActivity;
import com.torlabex.download.engine.player.queue.PlayQueue;
import com.torlabex.download.engine.player.queue.PlayQueueManager;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ObjectCache;

import org.greenrobot.eventbus.EventBus;
import toast.ToastUtils;

public class YTMQueueHeaderView extends AbsPlayView {

    private ImageView repeatModeIV;
    private TextView titleTV;
    private TextView playModeTV;
    /**
     * Points to the same view as mActionVG; its visibility also decides whether a title tap does
     * anything.
     */
    private View actionVG;

    private View mAbBtn;
    private View mActionVG;
    private View mRepeatModeVG;
    private View mTitleTV;

    public YTMQueueHeaderView(Context context) {
        this(context, null);
    }

    public YTMQueueHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds.ytm_queue_header_view, this);
        bindView(this);

        // Starts with the action row visible and the title and repeat state filled from the
        // current queue.
        updateUI(false);
    }

    private void bindView(View view) {
        actionVG = view.findViewById(ResourceIds.actionVG);
        repeatModeIV = view.findViewById(ResourceIds.repeatModeIV);
        titleTV = view.findViewById(ResourceIds.titleTV);
        playModeTV = view.findViewById(ResourceIds.playModeTV);

        mTitleTV = view.findViewById(ResourceIds.titleTV);
        mRepeatModeVG = view.findViewById(ResourceIds.repeatModeVG);
        mActionVG = view.findViewById(ResourceIds.actionVG);
        mAbBtn = view.findViewById(ResourceIds.abBtn);

        mTitleTV.setOnClickListener(v -> onPlaySourceItemClicked());
        mRepeatModeVG.setOnClickListener(v -> onRepeatModeClicked());
        mActionVG.setOnClickListener(v -> onSaveBtnClicked());
        mAbBtn.setOnClickListener(v -> onABBtnClicked());
    }

    private void onABBtnClicked() {
        // Posts an ABPlayEvent on the default EventBus; this view keeps no A-B state itself.
        EventBus.getDefault().post(new ABPlayEvent());
    }

    private void onPlaySourceItemClicked() {
        // isShown is false when the action row is hidden by updateUI(true) or the view is off
        // screen; in either case the title tap is ignored.
        if (!actionVG.isShown()) {
            return;
        }

        PlayQueue playQueue = PlayQueueManager.getInstance().getCurrentQueue();
        if (playQueue != null && playQueue.getTargetIntent() != null) {
            try {
                // Opens the queue's stored target intent. Any exception from starting it is
                // ignored, so the tap just does nothing.
                getContext().startActivity(playQueue.getTargetIntent());
            } catch (Exception ignored) {
            }
        }
    }

    private void onRepeatModeClicked() {
        PlayQueueManager.getInstance().switchRepeatMode();
        // The mode is switched first and then re-read, so the icon, label and toast show the new
        // mode.
        updateRepeatStatus(true);
    }

    private void onSaveBtnClicked() {
        // The whole current play list is handed to the batch screen through ObjectCache, under the
        // same key the playlist header uses.
        ObjectCache.putCachedObject("batchSelectData", PlayQueueManager.getInstance().getPlayList());
        Intent intent = new Intent(getContext(), BatchSelectSongActivity.class);
        getContext().startActivity(intent);
    }

    private void updateRepeatStatus(boolean showToast) {
        int mode = PlayQueueManager.getInstance().getRepeatMode();
        // MODE_ONCE is shown with the shuffle icon and label. A mode outside the three cases
        // leaves the icon and label unchanged.
        switch (mode) {
            case PlayQueueManager.MODE_REPEAT_LIST:
                repeatModeIV.setImageResource(DrawableIds.ic_repeat_list);
                playModeTV.setText(StringRes.play_mode_repeat_list);
                if (showToast) {
                    ToastUtils.info(Framework.getContext(), StringRes.play_mode_repeat_list).show();
                }
                break;
            case PlayQueueManager.MODE_ONCE:
                repeatModeIV.setImageResource(DrawableIds.ic_repeat_shuffle);
                playModeTV.setText(StringRes.play_mode_shuffle);
                if (showToast) {
                    ToastUtils.info(Framework.getContext(), StringRes.play_mode_shuffle).show();
                }
                break;
            case PlayQueueManager.MODE_REPEAT_ONE:
                repeatModeIV.setImageResource(DrawableIds.ic_repeat_one);
                playModeTV.setText(StringRes.play_mode_repeat_one);
                if (showToast) {
                    ToastUtils.makeText(Framework.getContext(), StringRes.play_mode_repeat_one).show();
                }
                break;
        }
    }

    @Override
    public void onPlayRepeatModeChanged() {
        // Called when the mode changes elsewhere; it refreshes without a toast.
        updateRepeatStatus(false);
    }

    public void updateUI(boolean privateOn) {
        actionVG.setVisibility(privateOn ? GONE : VISIBLE);

        updateRepeatStatus(false);

        String myLibrary = getContext().getString(StringRes.my_library);
        String currentPlaylist;
        PlayQueue playQueue = PlayQueueManager.getInstance().getCurrentQueue();
        // Falls back to the generic "current playlist" text when there is no queue or its name is
        // empty.
        if (playQueue != null && !TextUtils.isEmpty(playQueue.getName())) {
            currentPlaylist = playQueue.getName();
        } else {
            currentPlaylist = getContext().getString(StringRes.current_playlist);
        }
        int size = PlayQueueManager.getInstance().getPlayList().size();
        // Exactly one track uses the single format with two arguments. Any other size, including
        // 0, uses the multiple format with the count; for example, 12 tracks pass "12".
        if (size == 1) {
            titleTV.setText(getContext().getString(StringRes.queue_title_single,
                    myLibrary,
                    currentPlaylist));
        } else {
            titleTV.setText(getContext().getString(StringRes.queue_title_multiple,
                    myLibrary,
                    currentPlaylist,
                    String.valueOf(size)));
        }
    }
}
