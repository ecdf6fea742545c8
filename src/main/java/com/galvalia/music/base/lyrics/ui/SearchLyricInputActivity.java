/*
 * Collects a track and an artist, searches the enabled lyric sources in parallel, and opens
 * SearchLyricResultActivity with the merged results. It also offers an automatic metadata lookup
 * before searching, a music-info search whose pick fills the inputs, and an .lrc file picker that
 * forwards the file to PreviewLyricActivity. A "metadata" extra is required, and the screen closes
 * in onCreate without it. Searches run on TaskExecutor and block for up to ten seconds on a latch.
 * The loading dialog shown on the UI thread is then dismissed from a posted UI-thread task.
 */
package com.galvalia.music.base.lyrics.ui;

import app.dialog2.InfoDialog;

import dialog.LoadingDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.galvalia.music.base.lyrics.Metadata;
import com.galvalia.music.base.lyrics.request.LyricLoader;
import com.galvalia.music.base.lyrics.request.MusixmatchLyricProvider;
import com.galvalia.music.base.ui.MusicInfoSearchActivity;
import com.galvalia.music.base.util.MusicUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.lyric.Lyric;
import com.torlabex.download.engine.util.ThumbnailLoader;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.MediaFileUtils;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.DialogUtils;
import com.dalmelia.lib.uitls.SharePreferenceManager;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import guide.BaseGuideActivity;
import app.qqmusic.QqMusicApi;
import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import resources.ViewIds;
import netease.lyric.NeteaseLyricSource;
import toast.ToastUtils;
import config.MusixmatchConfig;

public class SearchLyricInputActivity extends BaseGuideActivity {
    private EditText trackInput;
    private EditText artistInput;

    private ImageView coverView;
    private View searchButton;
    private View musicInfoButton;
    private View cancelButton;

    /**
     * Set from the music-info search result; here it is only used to fill the inputs and the
     * cover.
     */
    private MusicItemInfo selectedMusicItem;

    private void initViews() {
        coverView = findViewById(ViewIds.coverImage);
        trackInput = findViewById(ViewIds.trackEditText);
        artistInput = findViewById(ViewIds.artistEditText);
        searchButton = findViewById(ViewIds.searchButton);
        musicInfoButton = findViewById(ViewIds.musicSearchButton);
        cancelButton = findViewById(ViewIds.closeButton);

        searchButton.setOnClickListener(this::onSearchClicked);
        musicInfoButton.setOnClickListener(this::onMusicInfoClicked);
        cancelButton.setOnClickListener(this::onCancelClicked);

        findViewById(ViewIds.autoSearchButton).setOnClickListener(this::onAutoSearchClicked);

        findViewById(ViewIds.importFileButton).setOnClickListener(this::onImportFileClicked);
    }

    /**
     * Shows the info dialog while the stored guide flag is still set, then clears the flag so
     * later visits skip it. Without network it neither shows the dialog nor clears the flag, so
     * the guide waits for a connected visit.
     */
    private void showSearchGuide() {
        if (!ThreadUtils.isNetworkAvailable(getContext())) {
            return;
        }
        if (!SharePreferenceManager.showGuide("key_show_lyrics_search", true)) {
            return;
        }

        new InfoDialog(this).show();

        SharePreferenceManager.markGuide("key_show_lyrics_search", false);
    }

    /**
     * Blocking: it must run off the UI thread, as both callers do. Each enabled source runs on its
     * own task and counts the shared latch down once. Results are then merged so each source's
     * first hit comes before the rest. Example: Musixmatch gives M, QQ gives [Q1, Q2] and Netease
     * gives [N1], so the result is [M, Q1, N1, Q2]. The lists are CopyOnWriteArrayList because
     * worker tasks may still be adding while this thread merges.
     */
    private List searchLyrics(String artist, String track) {
        SLogger.d("search lyric, track: " + track + ", artist: " + artist);
        String normalizedArtist = MusicUtils.normalizeText(artist);
        String normalizedTrack = MusicUtils.normalizeText(track);
        List lyricList = new CopyOnWriteArrayList();
        List neteaseLyricList;

        // The latch count must equal the number of tasks actually started, or await would wait the
        // full timeout. With all three sources enabled the count is 3; with none it is 0, and
        // await returns at once with an empty result.
        int count = 0;
        if (MusixmatchConfig.isMusixmatchEnabled()) {
            ++count;
        }
        if (MusixmatchConfig.isQqMusicEnabled()) {
            ++count;
        }
        if (MusixmatchConfig.isNeteaseEnabled()) {
            ++count;
        }
        CountDownLatch countDownLatch = new CountDownLatch(count);
        if (MusixmatchConfig.isMusixmatchEnabled()) {
            // Musixmatch takes track before artist, while the QQ and Netease helpers take artist
            // before track.
            TaskExecutor.execute(() -> fetchLyricInto(normalizedTrack, normalizedArtist, lyricList, countDownLatch));
        }
        List qqLyricList = new CopyOnWriteArrayList();
        if (MusixmatchConfig.isQqMusicEnabled()) {
            TaskExecutor.execute(() -> fetchLyricListInto(normalizedArtist, normalizedTrack, qqLyricList, countDownLatch));
        }
        neteaseLyricList = new CopyOnWriteArrayList();
        if (MusixmatchConfig.isNeteaseEnabled()) {
            TaskExecutor.execute(() -> fetchAltLyricListInto(normalizedArtist, normalizedTrack, neteaseLyricList, countDownLatch));
        }
        try {
            // Waits at most ten seconds. A timeout or interruption is ignored, and whatever has
            // arrived by then is merged.
            countDownLatch.await(10, TimeUnit.SECONDS);
        } catch (Exception e) {
        }
        // The best match of each source comes first, then the remaining results
        if (!CollectionUtils.isEmpty(qqLyricList)) {
            lyricList.add(qqLyricList.get(0));
            qqLyricList.remove(0);
        }
        if (!CollectionUtils.isEmpty(neteaseLyricList)) {
            lyricList.add(neteaseLyricList.get(0));
            neteaseLyricList.remove(0);
        }
        if (!CollectionUtils.isEmpty(qqLyricList)) {
            lyricList.addAll(qqLyricList);
        }
        if (!CollectionUtils.isEmpty(neteaseLyricList)) {
            lyricList.addAll(neteaseLyricList);
        }
        // Returns a snapshot copy. Entries a slow source adds after this point are not included.
        return new ArrayList(lyricList);
    }

    private void onMusicInfoClicked(View view) {
        openMusicInfoSearch();
    }

    private void onCancelClicked(View view) {
        closeActivity();
    }

    private void onAutoSearchClicked(View view) {
        startAutoSearch();
    }

    private void onFilePickConfirmed(DialogInterface dialog, int which) {
        pickLyricFile();
    }

    /**
     * Shows a confirmation prompt first; the file picker opens only on OK.
     */
    private void onImportFileClicked(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(StringIds.editLyricPrompt);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, this::onFilePickConfirmed);
        DialogUtils.show(builder);
    }

    private void onSearchClicked(View view) {
        startSearch();
    }

    /**
     * Adds the lyric only when it is non-null and valid, inserting it at index 0 so Musixmatch
     * stays first in the merged list. It counts the latch down after the attempt whether or not a
     * lyric was found.
     */
    private static void fetchLyricInto(String track, String artist, List lyricList,
                                       CountDownLatch countDownLatch) {
        MusixmatchLyricProvider provider = new MusixmatchLyricProvider();
        Lyric lyric = provider.fetchLyric(track, artist);
        if (lyric != null && lyric.isValid()) {
            lyricList.add(0, lyric);
        }
        countDownLatch.countDown();
    }

    /**
     * Reads the "metadata" extra afresh on each call; outgoing intents pass it on under the key
     * "metaData".
     */
    private Metadata getMetadata() {
        return (Metadata) getIntent().getSerializableExtra("metadata");
    }

    private static void fetchLyricListInto(String artist, String track, List lyricList,
                                           CountDownLatch countDownLatch) {
        List searchResult = QqMusicApi.searchLyrics(artist, track);
        if (!CollectionUtils.isEmpty(searchResult)) {
            lyricList.addAll(searchResult);
        }
        countDownLatch.countDown();
    }

    private static void fetchAltLyricListInto(String artist, String track, List lyricList,
                                              CountDownLatch countDownLatch) {
        // Netease is called with track before artist, unlike the QQ call above.
        List searchResult = NeteaseLyricSource.searchLyrics(track, artist);
        if (!CollectionUtils.isEmpty(searchResult)) {
            lyricList.addAll(searchResult);
        }
        countDownLatch.countDown();
    }

    /**
     * Runs on a TaskExecutor thread started by startSearch.
     */
    private void searchInBackground(String artist, String track, LoadingDialog progressDialog) {
        searchAndOpenResults(artist, track, progressDialog);
    }

    private void showGuideDelayed() {
        showSearchGuide();
    }

    /**
     * Accepts only display names ending in ".lrc" in any letter case. For example, "Song.LRC"
     * passes, while "song.txt" or a null name shows an error toast. An accepted file is forwarded
     * with the "uri" and "metaData" extras that PreviewLyricActivity requires, and this screen
     * closes.
     */
    private void onLyricFilePicked(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }

        Uri uri = data.getData();
        String fileName = MediaFileUtils.getDisplayName(this, uri);
        if (fileName == null || !fileName.toLowerCase().endsWith(".lrc")) {
            ToastUtils.makeText(Framework.getContext(), StringIds.invalidLyricFile).show();
            return;
        }
        Intent intent = new Intent(this, PreviewLyricActivity.class);
        intent.putExtra("uri", uri);
        intent.putExtra("metaData", getMetadata());
        startActivity(intent);
        finish();
    }

    /**
     * Reads the picked item from the "musicItemInfo" result extra. A missing item leaves the
     * inputs untouched.
     */
    private void onMusicInfoPicked(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }

        selectedMusicItem = (MusicItemInfo) data.getSerializableExtra("musicItemInfo");
        if (selectedMusicItem != null) {
            trackInput.setText(selectedMusicItem.getTrack());
            artistInput.setText(selectedMusicItem.getArtist());
            ((com.bumptech.glide.RequestBuilder) ThumbnailLoader.createCoverRequest(this, selectedMusicItem, 0).placeholder(DrawableIds.placeholder)).into(coverView);
        }
    }

    /**
     * Runs off the UI thread. When the lookup finds metadata, it searches with those names and
     * opens the results. Otherwise it only dismisses the dialog on the UI thread, leaving the user
     * on this screen.
     */
    private void autoFetchMetadata(LoadingDialog progressDialog) {
        Metadata metadata = LyricLoader.findMetadataByAppleQuery(getMetadata());
        if (metadata != null) {
            searchAndOpenResults(metadata.artist, metadata.track, progressDialog);
        } else {
            ThreadUtils.runOnUiThread(progressDialog::dismiss);
        }
    }

    /**
     * Posted to the UI thread by searchAndOpenResults, because dialogs must be dismissed there.
     */
    private void dismissAndFinish(LoadingDialog progressDialog) {
        progressDialog.dismiss();
        finish();
    }

    /**
     * Both fields must be non-empty; for example, an artist with a blank track only shows a toast.
     * The dialog is shown here and dismissed by searchAndOpenResults once the search finishes.
     */
    private void startSearch() {
        String track = trackInput.getEditableText().toString();
        String artist = artistInput.getEditableText().toString();
        if (TextUtils.isEmpty(track) || TextUtils.isEmpty(artist)) {
            ToastUtils.makeText(Framework.getContext(), StringIds.enterArtistTrackError).show();
            return;
        }

        LoadingDialog progressDialog = new LoadingDialog(this);
        progressDialog.show();
        TaskExecutor.execute(() -> searchInBackground(artist, track, progressDialog));
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Accepts any MIME type; the ".lrc" check happens afterwards in onLyricFilePicked.
     */
    private void pickLyricFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        String selectText = getContext().getString(StringIds.selectLyricFile);
        startForResult(Intent.createChooser(intent, selectText), this::onLyricFilePicked);
    }

    private void openMusicInfoSearch() {
        Intent intent = new Intent(getContext(), MusicInfoSearchActivity.class);
        intent.putExtra("metaData", getMetadata());
        startForResult(intent, this::onMusicInfoPicked);
    }

    private void startAutoSearch() {
        LoadingDialog progressDialog = new LoadingDialog(this);
        progressDialog.show();
        TaskExecutor.execute(() -> autoFetchMetadata(progressDialog), true);
    }

    /**
     * Copies this screen's extras and overwrites "metadata" with the searched artist and track, so
     * the result screen shows and saves under those names. "lyrics" is only attached when results
     * exist. When it is absent, the result screen opens in paste mode. The activity starts from
     * the background thread; the dialog dismissal and finish are posted to the UI thread.
     */
    private void searchAndOpenResults(String artist, String track, LoadingDialog progressDialog) {
        List lyricList = searchLyrics(artist, track);
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putSerializable("metadata", new Metadata(artist, track));

        Intent intent = new Intent(this, SearchLyricResultActivity.class);
        intent.putExtras(bundle);
        if (!CollectionUtils.isEmpty(lyricList)) {
            intent.putExtra("lyrics", (ArrayList) lyricList);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        ThreadUtils.runOnUiThread(() -> dismissAndFinish(progressDialog));
    }

    /**
     * Loads the cover from the metadata's cover file path with 16-pixel rounded corners and
     * prefills both inputs.
     */
    private void fillFields(Metadata metadata) {
        Glide.with(this)
                .load(metadata.getCoverFilePath())
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(16)))
                .placeholder(DrawableIds.placeholder)
                .into(coverView);
        trackInput.setText(metadata.track);
        artistInput.setText(metadata.artist);
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    /**
     * Passing 0 and 0 turns off the close animation each time this screen finishes.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.searchLyricInput);
        initViews();
        getWindow().setStatusBarColor(getResources().getColor(ColorRes.statusBar));

        // initViews has already run, but a missing "metadata" extra still closes the screen before
        // anything is filled.
        Metadata metadata = getMetadata();
        if (metadata == null) {
            finish();
            return;
        }

        fillFields(metadata);

        // The one-time guide is posted 500 ms after creation.
        ThreadUtils.postDelayed(this::showGuideDelayed, 500L);
    }
}
