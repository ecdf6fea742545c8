/*
 * Panel for setting an A-B repeat range on the shared MediaPlayer instance. The A and B buttons
 * each toggle their end of the range between the current playback position and 0, the labels show
 * the chosen times, and every change is reported through PlaySettingChangeListener. The panel
 * becomes visible when an ABPlayEvent arrives on the main thread through EventBus, which it is
 * registered with only while attached to a window. Closing by the button, or on a completed, next
 * or previous track, hides the panel and resets the player's range.
 */
package com.galvalia.music.base.ui.view;

import app.dialog2.TapCloseDialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.StringIds;
import resources.ViewIds;

import com.galvalia.music.base.event.ABPlayEvent;
import com.galvalia.music.base.lyrics.view.AbsPlayView;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.TimeFormatter;
import com.dalmelia.lib.uitls.SharePreferenceManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import toast.ToastUtils;

public class ABPlaySetView extends AbsPlayView {
    private View mCloseIV;
    private TextView aTimeTV;
    private TextView bTimeTV;
    private View mABtnIV;
    private View mBBtnIV;
    /**
     * Optional; notifyPlaySettingChanged skips the call when this is null.
     */
    public PlaySettingChangeListener mAbPlaySettingChangeListener;

    public interface PlaySettingChangeListener {
        void onPlaySettingChanged();
    }

    public ABPlaySetView(Context context) {
        this(context, null);
    }

    public ABPlaySetView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(LayoutIds.abPlaySetView, this);
        bindView(this);
    }

    private void bindView(View view) {
        aTimeTV = view.findViewById(ViewIds.aTimeTV);
        bTimeTV = view.findViewById(ViewIds.bTimeTV);
        mABtnIV = view.findViewById(ViewIds.aBtnIV);
        mBBtnIV = view.findViewById(ViewIds.bBtnIV);
        mCloseIV = view.findViewById(ViewIds.closeIV);

        mABtnIV.setOnClickListener(v -> onABtnClicked());
        mBBtnIV.setOnClickListener(v -> onBBtnClicked());
        mCloseIV.setOnClickListener(v -> onCloseBtnClicked());
    }

    private void notifyPlaySettingChanged() {
        if (mAbPlaySettingChangeListener != null) {
            mAbPlaySettingChangeListener.onPlaySettingChanged();
        }
    }

    private void onABtnClicked() {
        // A start above 0 means A is already set, so pressing the button again clears it instead
        // of moving it.
        if (MediaPlayer.getInstance().getRangeStart() > 0) {
            aTimeTV.setVisibility(View.INVISIBLE);
            MediaPlayer.getInstance().setRangeStart(0);
            notifyPlaySettingChanged();
            return;
        }
        int curPosition = MediaPlayer.getInstance().getCurrentPosition();
        int endPosition = MediaPlayer.getInstance().getRangeEnd();
        // An end of 0 means B is unset, so any position is accepted. Otherwise a position past B
        // is refused with a toast and nothing changes: with B=60000 and a current position of
        // 70000 the press is refused, while a position equal to B passes.
        if (endPosition != 0 && curPosition > endPosition) {
            ToastUtils.makeText(Framework.getContext(), "A>=B").show();
            return;
        }
        aTimeTV.setVisibility(View.VISIBLE);
        // The player works in milliseconds and the label in whole seconds, so 83500 ms is
        // formatted from 83.
        aTimeTV.setText(TimeFormatter.format(curPosition / 1000));
        MediaPlayer.getInstance().setRangeStart(curPosition);
        notifyPlaySettingChanged();
    }

    private void onBBtnClicked() {
        if (MediaPlayer.getInstance().getRangeEnd() > 0) {
            bTimeTV.setVisibility(View.INVISIBLE);
            MediaPlayer.getInstance().setRangeEnd(0);
            notifyPlaySettingChanged();
            return;
        }
        int curPosition = MediaPlayer.getInstance().getCurrentPosition();
        int startPosition = MediaPlayer.getInstance().getRangeStart();
        // This mirrors the A check. With A=30000, a current position of 20000 is refused, and a
        // position equal to A is accepted.
        if (startPosition != 0 && curPosition < startPosition) {
            ToastUtils.makeText(Framework.getContext(), "B<=A").show();
            return;
        }
        bTimeTV.setVisibility(View.VISIBLE);
        bTimeTV.setText(TimeFormatter.format(curPosition / 1000));
        MediaPlayer.getInstance().setRangeEnd(curPosition);
        notifyPlaySettingChanged();
    }

    private void onCloseBtnClicked() {
        // When the panel is not shown, track changes neither reset the range nor notify the
        // listener.
        if(!isShown()) {
            return;
        }
        closeABLooper();
    }

    /**
     * Unlike the close button, this hides the panel and resets the range whatever the current
     * visibility.
     */
    public void closeABLooper() {
        this.setVisibility(GONE);
        MediaPlayer.getInstance().resetRange();
        notifyPlaySettingChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onABPlayEvent(ABPlayEvent event) {
        setVisibility(View.VISIBLE);
        // Both labels start hidden each time the panel opens, and each shows again only when its
        // button sets a point.
        aTimeTV.setVisibility(View.INVISIBLE);
        bTimeTV.setVisibility(View.INVISIBLE);
        // The guide dialog appears only for the first event, because markGuide stores false under
        // the same key. Later opens show a short toast instead.
        if(SharePreferenceManager.showGuide("key_ab_play", true)) {
            TapCloseDialog dialog = new TapCloseDialog(getContext());
            dialog.show();
            SharePreferenceManager.markGuide("key_ab_play", false);
        } else {
            ToastUtils.makeText(Framework.getContext(), StringIds.abPlayGuide).show();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows attach and detach, so events are delivered only while the view is
        // in a window.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPlayCompleted(MusicItemInfo playingItem, boolean userAction) {
        // Track completion, skip forward and skip back all go through the same visibility check as
        // the close button.
        onCloseBtnClicked();
    }

    @Override
    public void onPlayNext(MusicItemInfo playingItem, boolean errorHappen) {
        onCloseBtnClicked();
    }

    @Override
    public void onPlayPrevious(MusicItemInfo playingItem, boolean byError) {
        onCloseBtnClicked();
    }

    public void setAbPlaySettingChangeListener(PlaySettingChangeListener abPlaySettingChangeListener) {
        this.mAbPlaySettingChangeListener = abPlaySettingChangeListener;
    }
}
