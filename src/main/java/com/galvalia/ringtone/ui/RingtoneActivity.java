/*
 * Shows one ringtone received through the launch intent and lets the user play it, mark it as a
 * favourite, download it and, from the menu, set or delete it. onCreate reads the "ringtone" extra
 * and finishes at once if it is absent. Otherwise it binds the views and registers the activity as
 * both the state listener and the progress listener of its own RingtonePlayer. Those callbacks
 * drive the play icon, the cover animation, the status text and the elapsed time. A download
 * starts only after the storage permission is granted, and each downloader callback is re-posted
 * to the UI thread. Playback stops in onPause, and the player is released in onDestroy.
 */
package com.galvalia.ringtone.ui;

import android.Manifest;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.galvalia.ringtone.mode.Ringtone;
import com.galvalia.ringtone.ui.view.RingtoneActionItem;
import com.galvalia.ringtone.ui.view.RingtoneCoverView;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.uitls.TimeFormatter;

import guide.BaseGuideActivity;

import core.RingtoneDownloader;
import core.RingtoneImageUtils;
import core.RingtonePlayer;
import core.RingtoneProgress;

import data.RingtoneActions;
import data.RingtoneRepository;

import dialog.RingtoneOptionsDialog;

import java.io.File;

import permission.PermissionCallbackAdapter;
import permission.PermissionUtils;

import com.elrelor.R;

import toast.ToastUtils;

public class RingtoneActivity extends BaseGuideActivity implements RingtonePlayer.ProgressListener, RingtonePlayer.StateListener {
    private TextView nameView;

    private View backgroundView;
    private Toolbar toolbar;

    private TextView durationView;
    private RingtoneCoverView coverView;
    private ImageView favoriteIcon;

    private ImageView playIcon;
    private TextView playStatusView;
    private View pauseView;

    private View progressView;

    private View favoriteButton;
    private View downloadButton;
    private View shareButton;

    private View downloadedView;
    private TextView pathView;

    private RingtoneActionItem option1Item;
    private RingtoneActionItem option2Item;
    private RingtoneActionItem option4Item;

    /**
     * The ringtone shown on this screen, read once in onCreate. Its filePath is rewritten when a
     * download finishes. Handlers read it without a null check, because onCreate finishes the
     * activity when the extra is missing.
     */
    private Ringtone ringtone;
    /**
     * One player per screen. onCreate attaches the listeners and onDestroy releases it.
     */
    private RingtonePlayer player = new RingtonePlayer();

    /**
     * Must run after setContentView, because every lookup reads the inflated activity_ringtone
     * layout. It also wires the button click handlers.
     */
    private void initViews() {
        nameView = findViewById(R.id.name);
        durationView = findViewById(R.id.duration);
        coverView = findViewById(R.id.cover_view);
        favoriteIcon = findViewById(R.id.favorite_icon);
        playIcon = findViewById(R.id.play_icon);
        playStatusView = findViewById(R.id.play_status);
        pauseView = findViewById(R.id.pause);
        progressView = findViewById(R.id.loading);
        downloadedView = findViewById(R.id.downloaded_path_container);
        pathView = findViewById(R.id.path);
        option1Item = findViewById(R.id.ringtone_option_1);
        option2Item = findViewById(R.id.ringtone_option_2);
        option4Item = findViewById(R.id.ringtone_option_4);
        toolbar = findViewById(R.id.toolbar);
        backgroundView = findViewById(R.id.background);

        favoriteButton = findViewById(R.id.favorite_icon);
        shareButton = findViewById(R.id.share_button);
        downloadButton = findViewById(R.id.download_button);
        favoriteButton.setOnClickListener(this::onFavoriteClick);
        shareButton.setOnClickListener(this::onPlayClick);
        downloadButton.setOnClickListener(this::onDownloadClick);
    }

    /**
     * Read from the intent on every call and false when the extra is missing. It decides which
     * menu items onPrepareOptionsMenu shows.
     */
    private boolean isMusicRingtone() {
        return getIntent().getBooleanExtra("isMusicRingtone", false);
    }

    private void onFavoriteClick(View v) {
        toggleFavorite();
    }

    private void onPlayClick(View v) {
        playRingtone();
    }

    private void onDownloadClick(View v) {
        download();
    }

    private void onBackClick(View v) {
        finish();
    }

    private void download() {
        // A ringtone already on disk is not fetched again; the user only gets an info toast.
        if (ringtone.hasDownloaded()) {
            ToastUtils.info(Framework.getContext(), R.string.downloaded_already_desc).show();
            return;
        }

        // Built before the permission request so onAllGranted can hand it to the downloader. Each
        // callback re-posts its work through ThreadUtils.runOnUiThread, so the view and progress
        // updates run on the UI thread whichever thread the downloader calls from.
        RingtoneDownloader.DownloadListener downloadListener = new RingtoneDownloader.DownloadListener() {
            // Order on success: record and show the file, hide the spinner, then mark the progress
            // record complete.
            private void applyDownloaded(File downloadedFile) {
                applyDownloadedFile(downloadedFile);
                progressView.setVisibility(View.GONE);
                RingtoneProgress.complete(Framework.getContext(), ringtone);
            }

            private void showDownloadFailed() {
                ToastUtils.error(Framework.getContext(), R.string.ringtone_play_failed).show();
                progressView.setVisibility(View.GONE);
            }

            private void updateProgress(long downloadedSize, long total) {
                RingtoneProgress.update(Framework.getContext(), ringtone, downloadedSize, total);
            }

            @Override
            public void onDownloaded(File downloadedFile) {
                ThreadUtils.runOnUiThread(() -> applyDownloaded(downloadedFile));
            }

            @Override
            public void onProgress(long downloadedSize, long total) {
                ThreadUtils.runOnUiThread(() -> updateProgress(downloadedSize, total));
            }

            @Override
            public void onError(String error) {
                ThreadUtils.runOnUiThread(() -> showDownloadFailed());
            }
        };
        // onAllGranted is the only callback overridden here. If the permission is not granted,
        // this method neither shows the spinner nor starts a download.
        PermissionUtils.requestPermissions(this, new PermissionCallbackAdapter() {
            @Override
            public void onAllGranted() {
                progressView.setVisibility(View.VISIBLE);
                // Seeds the progress record at 0 of 100 before the downloader reports real sizes.
                RingtoneProgress.update(RingtoneActivity.this.getContext(), ringtone, 0L, 100L);
                RingtoneDownloader.download(Framework.getContext(), ringtone, downloadListener);
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Stores the absolute path on the ringtone first, because getDownloadShownPath and
     * markDownloaded read it. Then it reveals the path row. The only caller is the download
     * success path, which runs on the UI thread.
     */
    private void applyDownloadedFile(File downloadedFile) {
        ringtone.filePath = downloadedFile.getAbsolutePath();
        downloadedView.setVisibility(View.VISIBLE);
        pathView.setText(ringtone.getDownloadShownPath());
        RingtoneRepository.markDownloaded(this, ringtone, downloadedFile);
        ToastUtils.success(Framework.getContext(), R.string.ringtone_download_successfully).show();
    }

    /**
     * The icon's selected state is the value that counts: flip it first, then persist the new
     * value, so the stored favourite equals what is on screen.
     */
    private void toggleFavorite() {
        favoriteIcon.setSelected(!favoriteIcon.isSelected());
        RingtoneRepository.setFavorite(this, ringtone.id, favoriteIcon.isSelected());
    }

    private void playRingtone() {
        player.play(this, ringtone);
    }

    /**
     * Fills every view from the ringtone: one option row per RingtoneManager type (ringtone,
     * notification, alarm), the favourite state from the repository, and the path row only when
     * the file is downloaded.
     */
    private void bindRingtone() {
        nameView.setText(ringtone.name);
        durationView.setText(ringtone.getDuration());
        coverView.bindRingtone(ringtone);
        option1Item.bindRingtone(ringtone, RingtoneManager.TYPE_RINGTONE);
        option2Item.bindRingtone(ringtone, RingtoneManager.TYPE_NOTIFICATION);
        option4Item.bindRingtone(ringtone, RingtoneManager.TYPE_ALARM);

        favoriteIcon.setSelected(RingtoneRepository.isFavorite(this, ringtone.id));
        downloadedView.setVisibility(ringtone.hasDownloaded() ? View.VISIBLE : View.GONE);
        if (ringtone.hasDownloaded()) {
            pathView.setText(ringtone.getDownloadShownPath());
        }

        // The page background comes from the ringtone's background resource: its dominant colour
        // is extracted and turned into a drawable. The cast requires that resource to be a bitmap
        // drawable.
        BitmapDrawable drawable = ((BitmapDrawable) getResources().getDrawable(ringtone.getBackground()));
        int color = RingtoneImageUtils.getDominantColor(drawable.getBitmap());
        backgroundView.setBackground(RingtoneImageUtils.createBackground(color));
    }

    @Override
    public void onProgress(final int progress, final int total) {
        // The player reports milliseconds, and integer division turns them into whole seconds for
        // the formatter. For example, progress 65400 and total 180000 become 65 and 180, and 999
        // ms becomes 0.
        durationView.setText(getString(R.string.ringtone_duration_template, TimeFormatter.format(progress / 1000), TimeFormatter.format(total / 1000)));
    }

    @Override
    public void onError() {
        ToastUtils.warning(Framework.getContext(), R.string.ringtone_play_failed).show();
    }

    @Override
    public void onPlaying() {
        playIcon.setSelected(true);
        coverView.startPlaying();
        playStatusView.setText(R.string.playing_desc);
    }

    @Override
    public void onStopped() {
        // Restores the static duration text that onProgress replaced during playback.
        durationView.setText(ringtone.getDuration());
        playIcon.setSelected(false);
        coverView.stopPlaying();
        playStatusView.setText(R.string.stopped_desc);
    }

    @Override
    public void onLoadingChanged(boolean loading) {
        // While loading, the pause view takes the play icon's place, so exactly one of the two is
        // visible.
        playIcon.setVisibility(loading ? View.GONE : View.VISIBLE);
        pauseView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    protected boolean showToolbarShadow() {
        return false;
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone);
        initViews();
        // The title is blanked here and on the toolbar below; the name appears in nameView through
        // bindRingtone.
        setTitleText("");

        ringtone = (Ringtone) getIntent().getSerializableExtra("ringtone");
        // Finishing and returning at once stops the rest of onCreate, including bindRingtone, from
        // dereferencing a null ringtone.
        if (ringtone == null) {
            finish();
            return;
        }

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The navigation arrow closes the screen through onBackClick.
        toolbar.setNavigationOnClickListener(this::onBackClick);

        // Listeners are attached before any click can call play, so no state or progress callback
        // is missed.
        player.setStateListener(this);
        player.setProgressListener(this);
        bindRingtone();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ringtone, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player; onPause has already stopped playback.
        player.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.set_ringtone) {
            new RingtoneOptionsDialog(this, ringtone).show();
        } else if (item.getItemId() == R.id.delete) {
            // The screen closes right after the delete, because the ringtone it shows was just
            // removed.
            RingtoneActions.delete(this, ringtone);
            ToastUtils.success(Framework.getContext(), R.string.deleted_desc).show();
            finish();
        }
        // Returns true for every item, including unhandled ones, so none falls through to the
        // superclass.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops whenever the screen leaves the foreground.
        player.stop();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The two items exclude each other: a non-music ringtone can be set, and a music ringtone
        // can be deleted.
        menu.findItem(R.id.set_ringtone).setVisible(!isMusicRingtone());
        menu.findItem(R.id.delete).setVisible(isMusicRingtone());
        return super.onPrepareOptionsMenu(menu);
    }
}
