/*
 * Header above the video queue with a repeat-mode toggle, an A-B button and an auto-play switch.
 * Clicking the repeat group cycles the queue manager's mode, then redraws the icon and label and
 * shows a toast. The same redraw, without a toast, runs at construction and on
 * onPlayRepeatModeChanged. The A-B button only posts an ABPlayEvent on the default EventBus, and
 * the switch writes AutoPlaySettings.
 */
package com.galvalia.app.youtube.music.ui.view;

import res.DrawableIds;
import org.greenrobot.eventbus.EventBus;
import res.ResourceIds;
import res.LayoutIds;
import res.StringRes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.galvalia.music.base.event.ABPlayEvent;
import com.galvalia.music.base.lyrics.view.AbsPlayView;
import com.torlabex.download.engine.player.queue.PlayQueueManager;
import com.torlabex.download.engine.util.AutoPlaySettings;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.greenrobot.eventbus.EventBus;
import toast.ToastUtils;

public class VideoQueueHeaderView extends AbsPlayView {

    private View mAbBtn;
    private View mRepeatModeVG;
    private ImageView repeatModeIV;
    private TextView playModeTV;
    private Switch autoPlayIV;

    public VideoQueueHeaderView(Context context) {
        this(context, null);
    }

    public VideoQueueHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(LayoutIds.video_queue_header, this);
        bindView(this);
        updateUI();
        // The switch is set from the saved setting before the listener is attached, so this
        // initial state writes nothing and shows no toast.
        autoPlayIV.setChecked(AutoPlaySettings.isAutoPlayEnabled());
        autoPlayIV.setOnCheckedChangeListener((CompoundButton v, boolean checked) -> {
            autoPlayIV.setChecked(checked);
            // Persists the new state and confirms it with an on or off toast.
            AutoPlaySettings.setAutoPlayEnabled(checked);
            int strId = checked ? StringRes.auto_play_on : StringRes.auto_play_off;
            ToastUtils.success(Framework.getContext(), strId).show();
        });
    }

    private void bindView(View itemView) {
        repeatModeIV = itemView.findViewById(ResourceIds.repeat_mode_iv);
        playModeTV = itemView.findViewById(ResourceIds.play_mode_tv);
        autoPlayIV = itemView.findViewById(ResourceIds.auto_play_switch);
        mRepeatModeVG = itemView.findViewById(ResourceIds.repeat_mode_vg);
        mAbBtn = itemView.findViewById(ResourceIds.ab_btn);

        mRepeatModeVG.setOnClickListener(v -> onRepeatModeClicked());
        mAbBtn.setOnClickListener(v -> onABBtnClicked());
    }

    private void onABBtnClicked() {
        EventBus.getDefault().post(new ABPlayEvent());
    }

    private void onRepeatModeClicked() {
        // The manager chooses the next mode; this view only reads it back, so icon and label
        // follow the manager's state.
        PlayQueueManager.getInstance().switchRepeatMode();
        updateRepeatStatus(true);
    }

    /**
     * Maps the current mode to an icon and label: MODE_ONCE shows the shuffle icon and text, and
     * any other value leaves the views as they were. showToast is true only on the click path.
     */
    private void updateRepeatStatus(boolean showToast) {
        int repeatMode = PlayQueueManager.getInstance().getRepeatMode();
        switch (repeatMode) {
            case PlayQueueManager.MODE_REPEAT_LIST: {
                repeatModeIV.setImageResource(DrawableIds.ic_repeat_all);
                playModeTV.setText(StringRes.repeat_all);
                if (showToast) {
                    ToastUtils.info(Framework.getContext(), StringRes.repeat_all).show();
                }
            }
            break;
            case PlayQueueManager.MODE_REPEAT_ONE: {
                repeatModeIV.setImageResource(DrawableIds.ic_repeat_one);
                playModeTV.setText(StringRes.repeat_one);
                if (showToast) {
                    ToastUtils.makeText(Framework.getContext(), StringRes.repeat_one).show();
                }
            }
            break;
            case PlayQueueManager.MODE_ONCE: {
                repeatModeIV.setImageResource(DrawableIds.ic_shuffle);
                playModeTV.setText(StringRes.shuffle);
                if (showToast) {
                    ToastUtils.info(Framework.getContext(), StringRes.shuffle).show();
                }
            }
        }
    }

    @Override
    public void onPlayRepeatModeChanged() {
        updateRepeatStatus(false);
    }

    public void updateUI() {
        updateRepeatStatus(false);
    }
}
