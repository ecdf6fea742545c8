/*
 * Lets the user choose a segment of a music track, preview it and cut it into a ringtone. onCreate
 * reads the musicItemInfo extra and wires the edit view, whose scroll events update the time
 * labels and, after a 200 ms debounce through seekHandler, replay from the new start; the two
 * adjust views nudge each edge by one second. Cropping runs AudioCropper behind a loading dialog;
 * success saves a MusicRingtone and opens RingtoneActivity, failure offers the whole track
 * instead. The shared AudioPreviewPlayer singleton reports back through the PlaybackListener
 * methods and is released in onDestroy.
 */
package com.galvalia.ringtone.ui;

import dialog.LoadingDialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvalia.ringtone.mode.MusicRingtone;
import com.galvalia.ringtone.ui.view.AudioAdjustView;
import com.galvalia.ringtone.ui.view.AudioEditView;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.DensityUtils;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.uitls.TimeFormatter;

import ringtoneres.RingtoneId;
import ringtoneres.RingtoneLayout;
import ringtoneres.RingtoneString;

import java.io.File;

import ringtoneaudio.AudioCropper;
import ringtoneaudio.AudioPreviewPlayer;

import ringtonedb.MusicRingtoneDao;

import ringtonedialog.CropFailedDialog;

import toast.ToastUtils;

import guide.BaseGuideActivity;

public class AudioCropActivity extends BaseGuideActivity implements AudioPreviewPlayer.PlaybackListener {
    private AudioEditView editView;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView durationView;
    private MusicItemInfo musicItem;
    private View playButton;
    private TextView playLabel;
    /**
     * Segment last replayed by seekHandler; null means the next finished scroll replays even if
     * its start is unchanged.
     */
    private AudioEditView.Segment currentSegment;
    /**
     * Set once in onCreate and never updated, so the one-second guard in seekHandler applies only
     * just after opening.
     */
    private long lastUpdateTime = 0;
    private View previewButton;
    private View cropButton;
    private AudioAdjustView startAdjustView;
    private AudioAdjustView endAdjustView;

    private Handler seekHandler = new Handler (Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Each message carries the Segment from onScrollFinished; the length label shows whole
            // seconds, so start 12000 and end 42500 give 30.
            AudioEditView.Segment segment = (AudioEditView.Segment) msg.obj;
            durationView.setText(Html.fromHtml(getString(RingtoneString.crop_duration_format, String.valueOf((segment.getEndTime() - segment.getStartTime()) / 1000))));

            // Only replay when the start point moved, and not within a second of opening
            if (currentSegment != null && currentSegment.getStartTime() == segment.getStartTime()) {
                return;
            }

            if (System.currentTimeMillis() - lastUpdateTime < 1000) {
                return;
            }

            // Remembered so that a later drag of only the end edge, which keeps this start, does
            // not restart playback.
            currentSegment = segment;
            AudioPreviewPlayer.getInstance().playFrom(AudioCropActivity.this, musicItem, segment.getStartTime());
        }
    };

    private void initViews() {
        startTimeView = findViewById(RingtoneId.start_time_tv);
        endTimeView = findViewById(RingtoneId.end_time_tv);
        editView = findViewById(RingtoneId.audio_edit_view);
        playButton = findViewById(RingtoneId.play_btn);
        playLabel = findViewById(RingtoneId.play_label_tv);
        durationView = findViewById(RingtoneId.duration_tv);
        startAdjustView = findViewById(RingtoneId.start_adjust_view);
        endAdjustView = findViewById(RingtoneId.end_adjust_view);
        previewButton = findViewById(RingtoneId.preview_btn);
        cropButton = findViewById(RingtoneId.action_btn);

        previewButton.setOnClickListener(v -> onPreviewClick(v));
        cropButton.setOnClickListener(v -> onCropClick(v));
    }

    private void onPreviewClick(View v) {
        previewAudio();
    }

    private void onCropClick(View v) {
        cropAudio();
    }

    private void cropAudio() {
        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

        // The edges are read from the edit view at click time; both callbacks switch to the UI
        // thread before touching the dialog or views.
        AudioCropper.crop(musicItem, editView.getStartTime(), editView.getEndTime(), new AudioCropper.CropCallback() {
            @Override
            public void onError(String err) {
                ThreadUtils.runOnUiThread(() -> onCropFailed(loadingDialog));
            }

            @Override
            public void onSuccess(File file, int duration) {
                ThreadUtils.runOnUiThread(() -> onCropDone(loadingDialog, file, duration));
            }
        });
    }

    private void onCropFailed(LoadingDialog loadingDialog) {
        loadingDialog.dismiss();
        exportAudio();
    }

    private void exportFullTrack() {
        openRingtoneEditor(new File(musicItem.getLocalFilePath()), musicItem.getDurationOfMilliseconds());
    }

    // Offers to use the whole track when cropping failed
    private void exportAudio() {
        // The fallback needs the original local file; without one there is nothing to export.
        if (TextUtils.isEmpty(musicItem.getLocalFilePath())) {
            ToastUtils.error(Framework.getContext(), RingtoneString.audio_unavailable).show();
            return;
        }

        // The crop result can arrive after the user has left, and a dialog cannot be shown on a
        // finishing or destroyed activity.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        CropFailedDialog dialog = new CropFailedDialog(this);
        dialog.setOnConfirmListener(() -> exportFullTrack());
        dialog.show();
    }

    private void onCropDone(LoadingDialog loadingDialog, File file, int duration) {
        loadingDialog.dismiss();
        openRingtoneEditor(file, duration);
    }

    /**
     * duration is in milliseconds, either from the cropper or the track's full length.
     */
    private void openRingtoneEditor(File file, int duration) {
        MusicRingtone mr = new MusicRingtone();
        mr.trackName = musicItem.getTrack();
        mr.artist = musicItem.getArtist();
        mr.duration = duration;
        mr.cover = musicItem.getPosterUrl();
        mr.path = file.getAbsolutePath();
        // Stored in the database before the editor opens; the editor gets the converted Ringtone
        // in the ringtone extra, with isMusicRingtone marking where it came from.
        MusicRingtoneDao.insert(this, mr);

        Intent intent = new Intent(this, RingtoneActivity.class);
        intent.putExtra("ringtone", mr.toRingtone());
        intent.putExtra("isMusicRingtone", true);
        startActivity(intent);
        // Finishing takes the crop screen off the back stack, so going back from the editor skips
        // it.
        finish();
    }

    private void previewAudio() {
        AudioPreviewPlayer.getInstance().togglePlay(this, musicItem, editView.getIndexTime());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(RingtoneLayout.activity_audio_crop);

        initViews();

        setTitleText("");
        getSupportActionBar().setElevation(0f);

        musicItem = (MusicItemInfo) getIntent().getSerializableExtra("musicItemInfo");
        // Without the track there is nothing to edit, so the screen closes at once.
        if (musicItem == null) {
            finish();
            return;
        }

        lastUpdateTime = System.currentTimeMillis();

        editView.setDuration(musicItem.getDurationOfMilliseconds());
        editView.setOnScrollListener(new AudioEditView.OnScrollListener() {
            @Override
            public void onScrollChanged(AudioEditView.Segment segment) {
                startTimeView.setText(TimeFormatter.format(segment.getStartTime() / 1000));
                endTimeView.setText(TimeFormatter.format(segment.getEndTime() / 1000));
                // Keep the time labels centred over the segment edges
                int startTextMargin = (int) segment.getStartX() - startTimeView.getWidth() / 2 - DensityUtils.dp2px(getContext(), 10);
                // The end label is placed by its right margin, measured from the view's right
                // edge: view width 1000, endX 800, label width 80 and 10 dp as 30 px give 1000 -
                // 800 - 40 - 30 = 130.
                int endTextMargin = (int) (editView.getWidth() - segment.getEndX() - endTimeView.getWidth() / 2) - DensityUtils.dp2px(getContext(), 10);
                applyMargins(startTimeView, startTextMargin, 0, 0, 0);
                applyMargins(endTimeView, 0, 0, endTextMargin, 0);

                // When the end edge is the one being dragged, playback is parked at the segment
                // start and currentSegment cleared, so the next finished scroll replays even
                // though the start did not move.
                if (segment.getDraggedX() == segment.getEndX()) {
                    AudioPreviewPlayer.getInstance().seekTo(segment.getStartTime());
                    AudioPreviewPlayer.getInstance().pause();
                    currentSegment = null;
                }

                startAdjustView.updateTime("" + startTimeView.getText());
                endAdjustView.updateTime("" + endTimeView.getText());
            }

            @Override
            public void onScrollFinished(AudioEditView.Segment segment) {
                Message msg = seekHandler.obtainMessage(100);
                msg.obj = segment;
                seekHandler.removeMessages(100);
                // Dropping any pending message first means only the last finished scroll within
                // 200 ms is handled.
                seekHandler.sendMessageDelayed(msg, 200);
            }
        });

        startAdjustView.setOnAudioAdjustListener(new AudioAdjustView.AudioAdjustListener() {
            @Override
            public void onRightClick() {
                // Each tap moves the start edge one second, 1000 ms, later or earlier.
                editView.adjustStartTime(1000);
            }

            @Override
            public void onLeftClick() {
                editView.adjustStartTime(-1000);
            }
        });

        endAdjustView.setOnAudioAdjustListener(new AudioAdjustView.AudioAdjustListener() {
            @Override
            public void onRightClick() {
                editView.adjustEndTime(1000);
            }

            @Override
            public void onLeftClick() {
                editView.adjustEndTime(-1000);
            }
        });

        // Registered last, after the views exist, since its callbacks touch editView, playButton
        // and playLabel.
        AudioPreviewPlayer.getInstance().setListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is a shared singleton holding this activity as its listener, so it is
        // released when the screen is destroyed.
        AudioPreviewPlayer.getInstance().release();
    }

    private static void applyMargins(View view, int left, int top, int right, int bottom) {
        // Labels whose layout params carry no margins are left where they are; requestLayout makes
        // the new margins take effect.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    @Override
    public void onCursorMoved(int pos, int duration) {
        // pos comes from the player and moves the edit view's playback cursor.
        editView.updateCursor(pos);
    }

    @Override
    public void onCropError() {
        ToastUtils.info(Framework.getContext(), RingtoneString.audio_unavailable).show();
    }

    @Override
    public void onPlayStarted() {
        playButton.setSelected(true);
        playLabel.setText(RingtoneString.stop_preview);
    }

    @Override
    public void onPlayStopped() {
        playButton.setSelected(false);
        playLabel.setText(RingtoneString.preview);
    }
}
