/*
 * Edits a playlist passed in as a serialized PlayListInfo: its name, its cover artwork, the order
 * of its songs and which songs are removed. The songs come from ObjectCache under the key "data"
 * and are shown through a UrlValidator adapter wrapped for sticky headers. That adapter is kept
 * across configuration changes as the non-configuration instance. Saving writes the name and
 * artwork to the database, then the new order on a background task when the adapter reports a
 * change, then any removals, and returns the playlist with RESULT_OK. Favorite music and favorite
 * video playlists keep a fixed name and cover.
 */
package com.galvalia.music.base.ui;

import app.ui.adapter.UrlValidator;
import app.dialog2.PhotoPickerDialog;
import app.ui.touch.RecyclerTouchInterceptor;
import app.base.ToolbarBaseActivity;
import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIdGroupG;
import app.resources.StringIds;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.sticky.StickyHeaderHelper;
import toast.ToastUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.db.PlayListInfo;
import com.torlabex.download.engine.db.PlayListType;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ObjectCache;
import com.dalmelia.lib.uitls.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

public class EditPlaylistInfoActivity extends ToolbarBaseActivity {

    private EditText nameInput;
    private ImageView coverImage;
    private RecyclerView songList;

    private UrlValidator songAdapter;

    private PlayListInfo playlistInfo;
    private TextView artworkLabel;
    private View saveButton;
    private View cancelButton;
    private View artworkButton;
    private View overlayView;

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_edit_playlist_info);

        playlistInfo = ((PlayListInfo) getIntent().getSerializableExtra("playlistInfo"));
        // With no playlist the screen finishes before any view is bound or listener set.
        if (playlistInfo == null) {
            finish();
            return;
        }

        bindViews();
        populateFields();
        setupRecyclerView();
    }

    private void bindViews() {
        nameInput = findViewById(ResourceIdGroupG.editText_name_id);
        coverImage = findViewById(ResourceIdGroupG.imageView_cover_id);
        artworkLabel = findViewById(ResourceIdGroupG.textView_tips_id);
        overlayView = findViewById(ResourceIdGroupG.view_substrate_id);
        songList = findViewById(ResourceIdGroupG.recyclerView_songs_id);
        // Uses the same view as artworkLabel, so the tips text also opens the artwork picker.
        artworkButton = findViewById(ResourceIdGroupG.textView_tips_id);
        saveButton = findViewById(ResourceIdGroupG.textView_save_id);
        cancelButton = findViewById(ResourceIdGroupG.button_cancel_id);

        coverImage.setOnClickListener(this::onCoverClick);
        artworkButton.setOnClickListener(this::onArtworkButtonClick);
        saveButton.setOnClickListener(this::onSaveClick);
        cancelButton.setOnClickListener(this::onCancelClick);
    }

    private void populateFields() {
        if (!TextUtils.isEmpty(playlistInfo.name)) {
            nameInput.setText(playlistInfo.name);
        }
        loadPoster(playlistInfo.artworkUrl);
        // Favorite playlists cannot be renamed. For them the artwork label is hidden and the
        // overlay gets the disabled color.
        nameInput.setEnabled(!((playlistInfo.playListType == PlayListType.FAVORITE_MUSIC
                || playlistInfo.playListType == PlayListType.FAVORITE_VIDEO)));
        artworkLabel.setVisibility(nameInput.isEnabled() ? View.VISIBLE : View.GONE);
        if (!nameInput.isEnabled()) {
            overlayView.setBackgroundColor(getColor(ColorRes.disabled_substrate));
        }
    }

    private void setupRecyclerView() {
        RecyclerTouchInterceptor touchInterceptor = new RecyclerTouchInterceptor();
        touchInterceptor.setInterceptWhileAnimating(true);
        touchInterceptor.setEnabled(true);

        StickyHeaderHelper stickyHeaderHelper = new StickyHeaderHelper();
        stickyHeaderHelper.setEnabled(true);

        // A screen recreated (a rotation) goes on with the songs, order and removals left so far.
        songAdapter = getLastCustomNonConfigurationInstance() != null
                ? (UrlValidator) getLastCustomNonConfigurationInstance() : new UrlValidator(getContext(), loadSongs());
        RecyclerView.Adapter targetAdapter = stickyHeaderHelper.wrapAdapter(songAdapter);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        songList.setLayoutManager(layoutManager);
        songList.setAdapter(targetAdapter);
        songList.setItemAnimator(null);

        touchInterceptor.attachToRecyclerView(songList);
        stickyHeaderHelper.attachToRecyclerView(songList);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The adapter is detached from the list of the screen being destroyed before it is handed
        // to the next instance.
        songList.setAdapter(null);
        return songAdapter;
    }

    private void onCoverClick(View view) {
        showArtworkPicker();
    }

    private void onArtworkButtonClick(View view) {
        showArtworkPicker();
    }

    private void onSaveClick(View view) {
        saveChanges();
    }

    private void onCancelClick(View view) {
        cancel();
    }

    private List loadSongs() {
        // A missing cache entry gives an empty list rather than null.
        ArrayList<MusicItemInfo> songs = (ArrayList<MusicItemInfo>) ObjectCache.removeCachedObject("data");
        if (songs == null) {
            songs = new ArrayList<>();
        }
        return songs;
    }

    private void showArtworkPicker() {
        // Does nothing for favorites or an empty song list.
        if (playlistInfo.playListType == PlayListType.FAVORITE_MUSIC
                || playlistInfo.playListType == PlayListType.FAVORITE_VIDEO) {
            return;
        }
        List<MusicItemInfo> itemInfos = songAdapter.getItems();
        if (CollectionUtils.isEmpty(itemInfos)) {
            return;
        }

        List<String> pickerItems = new ArrayList<>();
        for (MusicItemInfo itemInfo : itemInfos) {
            // Only songs with a non-empty poster URL are offered, so the picker may list fewer
            // entries than there are songs.
            if (!TextUtils.isEmpty(itemInfo.getPosterUrl())) {
                pickerItems.add(itemInfo.getPosterUrl());
            }
        }

        PhotoPickerDialog pickerDialog = new PhotoPickerDialog(this, pickerItems);
        pickerDialog.setOnPhotoPickedListener(url -> onArtworkPicked(pickerDialog, url));

        pickerDialog.show();
    }

    private void onArtworkPicked(PhotoPickerDialog pickerDialog, String artworkUrl) {
        // The choice is kept only in memory until saveChanges writes it.
        playlistInfo.artworkUrl = artworkUrl;
        loadPoster(artworkUrl);
        pickerDialog.dismiss();
    }

    private void loadPoster(String posterUrl) {
        // Favorites always show the fixed cover. An empty URL for other playlists leaves the
        // current image in place.
        if (playlistInfo.playListType == PlayListType.FAVORITE_MUSIC
                || playlistInfo.playListType == PlayListType.FAVORITE_VIDEO) {
            coverImage.setImageResource(DrawableIds.favorite_playlist_cover);
        } else if (!TextUtils.isEmpty(posterUrl)) {
            RequestBuilder builder = Glide.with(this)
                    .load(posterUrl)
                    .placeholder(DrawableIds.playlist_cover_placeholder);
            builder.into(coverImage);
        }
    }

    private void saveChanges() {
        String name = nameInput.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.error(Framework.getContext(), StringIds.playlist_name_empty).show();
            return;
        }

        playlistInfo.name = name;
        ContentValues values = new ContentValues();
        values.put("name", name);
        // An empty artwork URL leaves the snapshot column out of the update, so only the name is
        // written.
        if (!TextUtils.isEmpty(playlistInfo.artworkUrl)) {
            values.put("snapshot", playlistInfo.artworkUrl);
        }
        MusicDbHelper.updatePlayListById(getContext(), playlistInfo.id, values);

        // orderType is set to 10 on the playlist that is returned. The order itself is written on
        // a background task that reads the adapter after finish().
        if (songAdapter.isOrderChanged()) {
            playlistInfo.orderType = 10;

            TaskExecutor.execute(() -> saveOrderInBackground(), true);
        }

        // Removed songs are deleted from the playlist in the database on the calling thread.
        if (!CollectionUtils.isEmpty(songAdapter.getRemovedItems())) {
            MusicDbHelper.removeItemsFromPlaylist(getContext(), songAdapter.getRemovedItems());
        }

        ToastUtils.success(Framework.getContext(), StringIds.playlist_saved).show();
        Intent intent = new Intent();
        // The caller receives the updated name, artwork and orderType.
        intent.putExtra("playlistInfo", playlistInfo);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void saveOrderInBackground() {
        List<MusicItemInfo> itemInfos = songAdapter.getItems();
        MusicDbHelper.updateMusicItemOrder(EditPlaylistInfoActivity.this, itemInfos);
    }

    private void cancel() {
        finish();
    }
}
