/*
 * Shows a bottom sheet of actions for one song: an A-B play event, download, share, moving the
 * local file to the vault, and a sleep-timer dialog. A cover is loaded from the song's source URL,
 * into the video view for media type 2 and the cover view otherwise. While SleepTimer reports time
 * left, a CountDownTimer updates a countdown label every second. That timer restarts when the
 * sleep dialog reports a change and is cancelled on dismiss. Every action except the sleep timer
 * dismisses the sheet first.
 */
package app.dialog2;

import android.content.Context;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

import com.galvalia.music.base.event.ABPlayEvent;
import com.galvalia.music.base.util.SleepTimer;
import com.bumptech.glide.Glide;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.TimeFormatter;
import com.dalmelia.lib.widget.FullScreenBottomSheetDialog;

import action.SongDownloader;
import action.SongSharer;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class SongActionDialog extends FullScreenBottomSheetDialog {

    private ImageView coverImage;
    private ImageView videoIcon;
    private TextView titleText;
    private TextView countdownText;

    private View playRow;
    private View downloadRow;
    private View shareRow;
    private View vaultRow;
    private View sleepRow;

    private MusicItemInfo songInfo;
    private CountDownTimer sleepTimer;

    public SongActionDialog(Context context, MusicItemInfo musicItemInfo) {
        super(context, true);
        setContentView(LayoutIds.dialog_song_action);
        bindViews();
        this.songInfo = musicItemInfo;
        titleText.setText(musicItemInfo.getTrack());
        int coverRes = DrawableIds.music_placeholder;
        ImageView targetView = this.coverImage;
        // Media type 2 uses the video placeholder and loads into videoIcon, hiding the normal
        // cover view.
        if (musicItemInfo.mediaType == 2) {
            coverRes = DrawableIds.video_placeholder;
            targetView = videoIcon;
            videoIcon.setVisibility(View.VISIBLE);
            this.coverImage.setVisibility(View.GONE);
        }
        Glide.with(this.getContext())
                .load(Uri.parse(musicItemInfo.sourceWebsiteUrl))
                .placeholder(coverRes)
                .into(targetView);
        // Starts as soon as the sheet is built, so the label shows any sleep time already set.
        startCountdown();
    }

    /**
     * Static accessor the anonymous timer uses to reach the label on this dialog.
     */
    static TextView countdownView(SongActionDialog dialog) {
        return dialog.countdownText;
    }

    private void bindViews() {
        coverImage = findViewById(ViewIds.song_cover);
        videoIcon = findViewById(ViewIds.video_cover);
        titleText = findViewById(ViewIds.title);
        countdownText = findViewById(ViewIds.sleep_countdown);
        playRow = findViewById(ViewIds.ab_play_item);
        downloadRow = findViewById(ViewIds.download_item);
        shareRow = findViewById(ViewIds.share_item);
        vaultRow = findViewById(ViewIds.vault_item);
        sleepRow = findViewById(ViewIds.sleep_timer_item);

        playRow.setOnClickListener(v -> onPlayClick(v));
        downloadRow.setOnClickListener(v -> onDownloadClick(v));
        shareRow.setOnClickListener(v -> onShareClick(v));
        vaultRow.setOnClickListener(v -> onVaultClick(v));
        sleepRow.setOnClickListener(v -> onSleepClick(v));
    }

    private void onPlayClick(View v) {
        playSong();
    }

    private void onDownloadClick(View v) {
        downloadSong();
    }

    private void onShareClick(View v) {
        shareSong();
    }

    private void onVaultClick(View v) {
        moveToVault();
    }

    private void onSleepClick(View v) {
        showSleepDialog();
    }

    /**
     * Pauses the player only when the vault reports success.
     */
    private static void pauseIfPlaying(boolean success) {
        if (success) {
            MediaPlayer.getInstance().pause();
        }
    }

    private void refreshCountdown() {
        startCountdown();
    }

    private void playSong() {
        this.dismiss();
        EventBus.getDefault().post(new ABPlayEvent());
    }

    private void moveToVault() {
        this.dismiss();
        // A song with no local file path closes the sheet and moves nothing.
        if (TextUtils.isEmpty(this.songInfo.localFilePath)) {
            return;
        }

        ArrayList<String> urls = new ArrayList<>();
        urls.add(this.songInfo.localFilePath);
        Framework.getVaultManager().add2Vault(
                this.getContext(),
                urls,
                success -> pauseIfPlaying(success)
        );
    }

    private void downloadSong() {
        this.dismiss();
        new SongDownloader().download(this.getContext(), this.songInfo);
    }

    private void shareSong() {
        this.dismiss();
        new SongSharer().share(this.getContext(), this.songInfo);
    }

    private void showSleepDialog() {
        SleepTimerDialog2 sleepTimerDialog = new SleepTimerDialog2(getContext());
        // Whenever the sleep dialog reports a change, the countdown restarts from SleepTimer's new
        // remaining time.
        sleepTimerDialog.setListener(() -> refreshCountdown());
        sleepTimerDialog.show();
    }

    private void cancelCountdown() {
        if (this.sleepTimer != null) {
            sleepTimer.cancel();
            this.sleepTimer = null;
        }
    }

    private void startCountdown() {
        // Cancels any running timer first, so at most one timer updates the label.
        if (sleepTimer != null) {
            cancelCountdown();
        }

        long remaining = SleepTimer.getInstance().getRemainingMillis();
        // A remaining time of zero or less hides the label and leaves no timer running.
        if (remaining > 0) {
            countdownText.setVisibility(View.VISIBLE);
            this.sleepTimer = new CountDownTimer(remaining, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division drops partial seconds. For example, 90500 ms becomes 90
                    // seconds before formatting.
                    countdownView(SongActionDialog.this).setText(TimeFormatter.format((int) (millisUntilFinished / 1000)));
                }

                @Override
                public void onFinish() {
                    // Hides the label when time runs out. The timer field is left set until the
                    // next restart or dismiss.
                    countdownView(SongActionDialog.this).setVisibility(View.GONE);
                }
            };
            sleepTimer.start();
        } else {
            countdownText.setVisibility(View.GONE);
            cancelCountdown();
        }
    }

    @Override
    public void dismiss() {
        // The timer is cancelled here too, so ticks stop touching the label of a dismissed sheet.
        super.dismiss();
        cancelCountdown();
    }
}
