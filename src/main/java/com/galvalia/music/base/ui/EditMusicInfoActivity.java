/*
 * Lets the user edit one song's track, artist, album, release date and cover, starting from a
 * MusicItemInfo passed in the launching intent, and then saves the edits. The fields are filled
 * from that item when the screen is created. The track-info, artist, album and cover searches, and
 * a song recognizer, write their results into the fields and into the item's third-party and video
 * ids. Saving a local file first asks for storage permission and then for file write permission,
 * and either answer moves on to MusicUtils.saveMusicInfo. Local music also gets a background
 * MediaTagUpdater call before the screen finishes. While the screen is open, a local broadcast
 * carrying a new poster URL reloads the cover.
 */
package com.galvalia.music.base.ui;

import dialog.LoadingDialog;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvalia.app.youtube.api.model.YTMSongItem;
import com.galvalia.app.youtube.api.request.YTMRequest;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.music.base.lyrics.Metadata;
import com.galvalia.music.base.thirdapi.TApiListener;
import com.galvalia.music.base.util.MusicUtils;
import com.galvalia.music.base.util.PlayerStyleHelper;
import com.bumptech.glide.RequestBuilder;
import com.torlabex.download.engine.db.AlbumInfo;
import com.torlabex.download.engine.db.ArtistInfo;
import com.torlabex.download.engine.db.FeatureStatusMp3Store;
import com.torlabex.download.engine.db.MediaTagUpdater;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.model.TSongInfo;
import com.torlabex.download.engine.util.ThumbnailLoader;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.uitls.TaskExecutor;

import app.music.metadata.SongRecognizer;
import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIdGroupG;
import app.resources.StringIds;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import guide.BaseGuideActivity;
import permission.PermissionCallbackAdapter;
import permission.PermissionUtils;
import api.ArtistApi;
import toast.ToastUtils;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EditMusicInfoActivity extends BaseGuideActivity {

    private ImageView coverImage;

    private EditText trackInput;
    private EditText artistInput;
    private EditText albumInput;
    private TextView releaseDateView;
    private TextView titleView;
    private TextView localPathView;

    private View saveButton;
    /**
     * The item being edited. Search results change it in place, but the edits reach storage only
     * through saveMusicItem.
     */
    private MusicItemInfo musicItemInfo;

    /**
     * Registered in onCreate only once an item is present, and unregistered and cleared in
     * onDestroy. The null check there covers the early finish when the item is missing.
     */
    private PosterUpdateReceiver posterReceiver;
    private View cancelButton;
    private View coverSelectButton;
    private View musicSearchButton;
    private View musicArtistSearchView;
    private View resetTrackButton;
    private View writeTagsButton;
    private View releaseDateButton;
    private View albumSearchButton;
    private View artistSearchButton;

    @Override
    public void finish() {
        super.finish();

        // Passing 0, 0 turns off the closing animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_edit_music_info);

        initViews();

        getWindow().setStatusBarColor(getResources().getColor(ColorRes.edit_info_status_bar));
        // Without the item nothing can be shown, so a missing extra finishes the screen before the
        // receiver is registered.
        musicItemInfo = (MusicItemInfo) getIntent().getSerializableExtra("musicItemInfo");
        if (musicItemInfo != null) {
            initData();
        } else {
            finish();
            return;
        }

        posterReceiver = new PosterUpdateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // This is the only action handled, and the receiver reads newPosterUrl from it.
        intentFilter.addAction("com.torlabex.action.song.cover.changed");

        LocalBroadcastManager.getInstance(this).registerReceiver(posterReceiver, intentFilter);
    }

    @Override
    protected boolean isLightStatusBar() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (posterReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(posterReceiver);
            posterReceiver = null;
        }
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    private void initViews() {
        coverImage = findViewById(ResourceIdGroupG.imageView_cover_id);
        trackInput = findViewById(ResourceIdGroupG.editText_name_id);
        artistInput = findViewById(ResourceIdGroupG.editText_artist_id);
        albumInput = findViewById(ResourceIdGroupG.editText_album_id);
        localPathView = findViewById(ResourceIdGroupG.textView_local_path_id);
        releaseDateView = findViewById(ResourceIdGroupG.textView_date_id);
        titleView = findViewById(ResourceIdGroupG.textView_title_id);
        saveButton = findViewById(ResourceIdGroupG.button_save_id);
        coverSelectButton = findViewById(ResourceIdGroupG.imageView_cover_select_id);
        musicSearchButton = findViewById(ResourceIdGroupG.imageView_music_search_id);
        musicArtistSearchView = findViewById(ResourceIdGroupG.imageView_artist_search_id);
        albumSearchButton = findViewById(ResourceIdGroupG.imageView_album_search_id);
        // Uses the same view id as titleView, so tapping the shown original title copies it back
        // into the track field.
        resetTrackButton = findViewById(ResourceIdGroupG.textView_title_id);
        writeTagsButton = findViewById(ResourceIdGroupG.button_write_tags_id);
        // Uses the same view as releaseDateView, so tapping the date text opens the picker.
        releaseDateButton = findViewById(ResourceIdGroupG.textView_date_id);
        cancelButton = findViewById(ResourceIdGroupG.button_cancel_id);

        saveButton.setOnClickListener(this::onSaveClick);
        coverImage.setOnClickListener(this::onCoverClick);
        coverSelectButton.setOnClickListener(this::onCoverSelectClick);
        musicSearchButton.setOnClickListener(this::onMusicInfoSearchClick);
        musicArtistSearchView.setOnClickListener(this::onArtistSearchClick);
        albumSearchButton.setOnClickListener(this::onAlbumSearchClick);
        resetTrackButton.setOnClickListener(this::onResetTrackClick);
        writeTagsButton.setOnClickListener(this::onWriteTagsClick);
        releaseDateButton.setOnClickListener(this::onReleaseDateClick);
        cancelButton.setOnClickListener(this::onCancelClick);
    }

    private void initData() {
        String localPath = musicItemInfo.getLocalFilePath();
        if (!TextUtils.isEmpty(localPath)) {
            localPathView.setVisibility(View.VISIBLE);
            localPathView.setText(localPath);
        }
        refreshPoster();
        trackInput.setText(musicItemInfo.getTrack());
        artistInput.setText(musicItemInfo.getArtist());
        albumInput.setText(musicItemInfo.albumName);
        if (!TextUtils.isEmpty(musicItemInfo.releaseDate)) {
            releaseDateView.setText(musicItemInfo.releaseDate);
        }
        // The date is visible, and so can be picked, only for local files. A hidden view still
        // gives its text to saveInfo.
        releaseDateView.setVisibility(musicItemInfo.isLocalFile() ? View.VISIBLE : View.GONE);
        titleView.setText(musicItemInfo.title);
        // The original title appears only when it differs from the current track name. For
        // example, title "Song A (Live)" with track "Song A" shows it.
        if (!musicItemInfo.getTrack().equals(musicItemInfo.title)) {
            titleView.setVisibility(View.VISIBLE);
        }
    }

    private void refreshPoster() {
        // Loading runs only while ThreadUtils.isActivityAlive(this) holds, since broadcasts and
        // recognition results can arrive late.
        if (ThreadUtils.isActivityAlive(this)) {
            if (coverImage != null) {
                ThumbnailLoader.loadCover(this, musicItemInfo, coverImage, PlayerStyleHelper.fallbackStyle);
            }
        }
    }

    private void saveInfo() {
        String track = trackInput.getEditableText().toString();
        String artist = artistInput.getEditableText().toString();
        String album = albumInput.getEditableText().toString();
        String date = String.valueOf(releaseDateView.getText());
        String dateText = "" + date;
        // The date view holds a placeholder string until a date is picked, and that placeholder is
        // saved as an empty date. An untouched view gives "", while a picked date gives its
        // formatted text.
        if (getString(StringIds.release_date_placeholder).equals(dateText)) {
            date = "";
        } else {
            date = dateText;
        }
        // Only the track name is required. Artist, album and date may be saved empty.
        if (TextUtils.isEmpty(track)) {
            ToastUtils.error(Framework.getContext(), StringIds.track_name_empty).show();
            return;
        }

        saveChanges(track, artist, album, date);
    }

    private void saveChanges(final String track, final String artist, final String album, final String date) {
        // Local files first request WRITE_EXTERNAL_STORAGE, and both grant and denial go on to
        // writeFileTags. Other items are saved straight away.
        if (musicItemInfo.isLocalFile()) {
            PermissionUtils.requestPermissions(this, new PermissionCallbackAdapter() {
                @Override
                public void onAllGranted() {
                    writeFileTags(track, artist, album, date);
                }

                @Override
                public void onDenied(List details, boolean isNeverAskAgain) {
                    writeFileTags(track, artist, album, date);
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            saveMusicItem(track, artist, album, date);
        }
    }

    private void writeFileTags(final String track, final String artist, final String album, final String date) {
        // A local item with no path stops here: nothing is saved and the screen stays open.
        if (TextUtils.isEmpty(musicItemInfo.localFilePath)) {
            return;
        }
        File musicFile = null;
        // A File is passed only when the music library feature is off; otherwise null goes to
        // requestWritePermission.
        if (!Framework.getConfig().supportMusicLibrary()) {
            musicFile = new File(musicItemInfo.localFilePath);
        }
        // As in saveChanges, grant and denial both lead to saveMusicItem.
        FeatureStatusMp3Store.requestWritePermission(EditMusicInfoActivity.this, musicFile, new PermissionCallbackAdapter() {
            @Override
            public void onAllGranted() {
                saveMusicItem(track, artist, album, date);
            }

            @Override
            public void onDenied(List details, boolean isNeverAskAgain) {
                saveMusicItem(track, artist, album, date);
            }
        });
    }

    /**
     * Copies the four edited values onto the item, persists it and finishes. The tag update is
     * only queued here and runs on a background task, possibly after the screen has closed, using
     * the captured strings and the item's path.
     */
    private void saveMusicItem(String track, String artist, String album, String date) {
        musicItemInfo.track = track;
        musicItemInfo.artist = artist;
        musicItemInfo.albumName = album;
        musicItemInfo.releaseDate = date;

        MusicUtils.saveMusicInfo(this, musicItemInfo);

        // The tag update applies only to local files that isMusic() accepts.
        if (musicItemInfo.isLocalFile() && musicItemInfo.isMusic()) {
            TaskExecutor.execute(() -> updateMediaStoreTags(track, artist, album), true);
        }

        finish();
    }

    private void updateMediaStoreTags(String track, String artist, String album) {
        MediaTagUpdater.updateTags(Framework.getContext(), musicItemInfo.localFilePath, track, artist, album);
    }

    /**
     * Ignores a missing or empty newPosterUrl. Otherwise it replaces the item's poster and reloads
     * the cover.
     */
    private class PosterUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String poster = intent.getStringExtra("newPosterUrl");
            if (!TextUtils.isEmpty(poster)) {
                musicItemInfo.poster = poster;
                refreshPoster();
            }
        }
    }

    /**
     * Passes the item and a keyword built from the current fields. No result is read here; the
     * cover changes only through PosterUpdateReceiver.
     */
    private void openCoverSelect() {
        Intent intent = new Intent(getContext(), CoverSelectActivity.class);
        intent.putExtra("musicItemInfo", musicItemInfo);
        intent.putExtra("keyword", buildMetadata().getQuery());
        startActivity(intent);
    }

    private String formatDate(Date date) {
        // Uses the device locale's medium style, so the saved date text depends on the locale at
        // the moment of picking.
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        return dateFormat.format(date);
    }

    private void openMusicInfoSearch() {
        Intent intent = new Intent(getContext(), MusicInfoSearchActivity.class);
        intent.putExtra("metaData", buildMetadata());
        // The callback hands everything to onMusicInfoResult, and requestCode is not looked at.
        startForResult(intent, (requestCode, resultCode, data) -> {
            onMusicInfoResult(requestCode, resultCode, data);
        });
    }

    /**
     * Only track and artist are set, so the album never enters this query.
     */
    private Metadata buildMetadata() {
        Metadata metadata = new Metadata();
        metadata.track = getTrackQuery();
        metadata.artist = getArtistQuery();
        return metadata;
    }

    private String getTrackQuery() {
        String track = trackInput.getEditableText().toString();
        // Falls back to the item's track query when the field is empty or shows a placeholder.
        if (isPlaceholder(track)) {
            track = musicItemInfo.getTrackQuery();
        }
        return track;
    }

    private String getArtistQuery() {
        String artist = artistInput.getEditableText().toString();
        // The item's artist replaces a placeholder only when hasValidArtist() holds. Otherwise the
        // empty or placeholder text comes back as is, and openArtistSearch checks it again.
        if (isPlaceholder(artist) && musicItemInfo.hasValidArtist()) {
            artist = musicItemInfo.artist;
        }
        return artist;
    }

    // Empty input and the placeholder texts count as no value.
    private boolean isPlaceholder(String text) {
        if (TextUtils.isEmpty(text)) {
            return true;
        }
        if (getString(StringIds.empty_value_placeholder).equals(text)) {
            return true;
        }
        if (getString(StringIds.missing_value_placeholder).equals(text)) {
            return true;
        }
        return false;
    }

    private void onMusicInfoResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with a non-null returned item is applied, so a cancelled search leaves
        // the fields as they were.
        if (resultCode == RESULT_OK) {
            MusicItemInfo itemInfo = (MusicItemInfo) data.getSerializableExtra("musicItemInfo");
            if (itemInfo != null && musicItemInfo != null) {
                applyTrackDetails(itemInfo);
            }
        }
    }

    private String getAlbumQuery() {
        String album = albumInput.getEditableText().toString();
        // Unlike artist, album falls back to the item's albumName with no validity check, so the
        // result may still be empty or null.
        if (isPlaceholder(album)) {
            album = musicItemInfo.albumName;
        }
        return album;
    }

    private void openArtistSearch() {
        String keyword = getArtistQuery();
        // With no usable artist the track text becomes the keyword. For example, an empty artist
        // field, an item with no valid artist and the track "Song A" give the keyword "Song A".
        if (isPlaceholder(keyword)) {
            keyword = getTrackQuery();
        }
        Intent intent = new Intent(this, ArtistSearchActivity.class);
        intent.putExtra("keyword", keyword);
        startForResult(intent, (requestCode, resultCode, data) -> onArtistSearchResult(requestCode, resultCode, data));
    }

    private void onArtistSearchResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            ArtistInfo artistInfo = (ArtistInfo) data.getSerializableExtra("artistInfo");
            if (artistInfo != null) {
                // The chosen artist updates the field, the item's name and its third-party id
                // together. A later save still uses whatever text the field holds.
                artistInput.setText(artistInfo.name);
                musicItemInfo.thirdArtistId = artistInfo.thirdArtistId;
                musicItemInfo.artist = artistInfo.name;
            }
        }
    }

    private void openAlbumSearch() {
        String keyword = getAlbumQuery();
        if (isPlaceholder(keyword)) {
            // With no usable album, the combined track and artist query from buildMetadata is
            // searched instead.
            keyword = buildMetadata().getQuery();
        }
        Intent intent = new Intent(this, AlbumSearchActivity.class);
        intent.putExtra("keyword", keyword);
        startForResult(intent, (requestCode, resultCode, data) -> onAlbumSearchResult(requestCode, resultCode, data));
    }

    private void onAlbumSearchResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            AlbumInfo albumInfo = (AlbumInfo) data.getSerializableExtra("albumInfo");
            if (albumInfo != null) {
                albumInput.setText(albumInfo.name);
                musicItemInfo.thirdAlbumId = albumInfo.thirdAlbumId;
                musicItemInfo.albumName = albumInfo.name;
            }
        }
    }

    private void resetTrackTitle() {
        // Only the field changes; nothing is stored until save.
        trackInput.setText(musicItemInfo.title);
    }

    private void writeEmbeddedTags() {
        // Recognition is offered only for local files; other items get an error toast.
        if (!musicItemInfo.isLocalFile()) {
            ToastUtils.error(this, StringIds.only_local_file_supported).show();
            return;
        }

        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

        // Recognition runs on a background task while the loading dialog blocks the screen. The
        // dialog is dismissed and the result applied back on the UI thread, and a null result
        // there means no match.
        TaskExecutor.execute(() -> {
            MusicItemInfo itemInfo = SongRecognizer.recognize(Framework.getContext(), musicItemInfo);

            ThreadUtils.runOnUiThread(() -> {
                loadingDialog.dismiss();
                applyMusicInfo(itemInfo);
            });
        }, true);
    }

    private void showDatePicker() {
        // The picker always opens on today's date, not on the date already shown.
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (datePicker, year, month, dayOfMonth) -> onDateSet(datePicker, year, month, dayOfMonth),
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    private void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        // Starts from the current time and replaces year, month and day. The month stays
        // zero-based, as DatePickerDialog gives it, which is what Calendar expects.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        releaseDateView.setText(formatDate(calendar.getTime()));
    }

    private void cancel() {
        finish();
    }

    private void onMusicInfoSearchClick(View view) {
        openMusicInfoSearch();
    }

    private void onArtistSearchClick(View view) {
        openArtistSearch();
    }

    private void onAlbumSearchClick(View view) {
        openAlbumSearch();
    }

    private void onResetTrackClick(View view) {
        resetTrackTitle();
    }

    private void onWriteTagsClick(View view) {
        writeEmbeddedTags();
    }

    private void onReleaseDateClick(View view) {
        showDatePicker();
    }

    private void onCancelClick(View view) {
        cancel();
    }

    private void onSaveClick(View view) {
        saveInfo();
    }

    private void onCoverClick(View view) {
        openCoverSelect();
    }

    private void onCoverSelectClick(View view) {
        openCoverSelect();
    }

    /**
     * Copies each non-empty value from a recognition result into its field and leaves empty ones
     * untouched. The item's video id is filled only when it has none, and then applyTrackDetails
     * copies ids, track and cover.
     */
    private void applyMusicInfo(MusicItemInfo itemInfo) {
        if (itemInfo == null) {
            ToastUtils.error(Framework.getContext(), StringIds.no_match_found).show();
            return;
        }

        ToastUtils.success(Framework.getContext(), StringIds.match_found).show();

        if (!TextUtils.isEmpty(itemInfo.track)) {
            trackInput.setText(itemInfo.track);
        }
        if (!TextUtils.isEmpty(itemInfo.artist)) {
            artistInput.setText(itemInfo.artist);
        }
        if (!TextUtils.isEmpty(itemInfo.albumName)) {
            albumInput.setText(itemInfo.albumName);
        }
        if (!TextUtils.isEmpty(itemInfo.releaseDate)) {
            releaseDateView.setText(itemInfo.releaseDate);
        }
        if (coverImage != null && !TextUtils.isEmpty(itemInfo.poster)) {
            musicItemInfo.poster = itemInfo.poster;
            refreshPoster();
        }
        if (TextUtils.isEmpty(musicItemInfo.ytVideoId)) {
            musicItemInfo.ytVideoId = itemInfo.getYTVideoId();
        }
        applyTrackDetails(itemInfo);
    }

    private void applyTrackDetails(MusicItemInfo itemInfo) {
        // Search and recognition results can arrive after the screen has closed, so nothing is
        // applied then.
        if (!ThreadUtils.isActivityAlive(this)) {
            return;
        }
        // The ids are copied even when they are empty in the result, while the poster is copied
        // only when it is non-empty.
        musicItemInfo.thirdTrackId = itemInfo.thirdTrackId;
        musicItemInfo.ytVideoId = itemInfo.ytVideoId;
        if (!TextUtils.isEmpty(itemInfo.poster)) {
            musicItemInfo.poster = itemInfo.poster;
        }
        trackInput.setText(itemInfo.getTrack());
        // The cover is loaded from the result item at once, with a placeholder shown until it
        // arrives.
        RequestBuilder requestBuilder = (RequestBuilder) ThumbnailLoader.createCoverRequest(this, itemInfo, 0)
                .placeholder(DrawableIds.cover_placeholder);
        requestBuilder.into(coverImage);

        // At most one follow-up lookup runs, and a video id wins over a third-party track id. With
        // neither, artist and album keep their current values.
        if (!TextUtils.isEmpty(itemInfo.ytVideoId)) {
            fetchYoutubeInfo(itemInfo.ytVideoId);
        } else if (!TextUtils.isEmpty(itemInfo.thirdTrackId)) {
            fetchTrackInfoById(itemInfo.thirdTrackId);
        }
    }

    private void fetchYoutubeInfo(String ytVideoId) {
        // Errors are ignored and leave the fields unchanged. A success is moved to the UI thread
        // before any view is touched.
        YTMRequest.fetchSongItem(ytVideoId, new YTReqListener() {

            private void applySongInfo(YTMSongItem songItem) {
                applyArtistAndAlbum(songItem.getArtistInfo(), songItem.getAlbumInfo());
            }

            @Override
            public void onSuccess(Object data) {
                handleSongInfo((YTMSongItem) data);
            }

            @Override
            public void onError(String code, int err, String msg) {
            }

            private void handleSongInfo(YTMSongItem songItem) {
                ThreadUtils.runOnUiThread(() -> {
                    applySongInfo(songItem);
                });
            }
        });
    }

    private void fetchTrackInfoById(String trackId) {
        // Works like fetchYoutubeInfo, but looks up a third-party track id through ArtistApi.
        ArtistApi.fetchSongInfo(trackId, new TApiListener() {
            @Override
            public void onSuccess(Object data) {
                handleSongInfo((TSongInfo) data);
            }

            @Override
            public void onError(String code, int err, String msg) {
            }

            private void applySongInfo(TSongInfo songInfo) {
                applyArtistAndAlbum(songInfo.artistInfo, songInfo.albumInfo);
            }

            private void handleSongInfo(TSongInfo songInfo) {
                ThreadUtils.runOnUiThread(() -> {
                    applySongInfo(songInfo);
                });
            }
        });
    }

    /**
     * Artist and album are each applied only when present, and each updates the id, the item's
     * name and the field together.
     */
    private void applyArtistAndAlbum(ArtistInfo artistInfo, AlbumInfo albumInfo) {
        if (artistInfo != null) {
            musicItemInfo.thirdArtistId = artistInfo.thirdArtistId;
            musicItemInfo.artist = artistInfo.name;
            artistInput.setText(musicItemInfo.artist);
        }
        if (albumInfo != null) {
            musicItemInfo.thirdAlbumId = albumInfo.thirdAlbumId;
            musicItemInfo.albumName = albumInfo.name;
            albumInput.setText(musicItemInfo.albumName);
        }
    }
}
