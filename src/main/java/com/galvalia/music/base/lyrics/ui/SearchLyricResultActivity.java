/*
 * Shows candidate lyrics in a swipeable pager, or a paste/edit view when no candidates were passed
 * or "isEdit" is set, and saves the chosen or entered lyric. pasteMode decides which view is
 * visible, what Save does and whether the edit menu item shows. It becomes true once
 * EditLyricActivity returns non-empty text. When the source song's own track and artist differ
 * from the searched ones, a dialog asks whether to also apply the searched info to the song.
 * Search again sends the current extras back to SearchLyricInputActivity.
 */
package com.galvalia.music.base.lyrics.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.galvalia.music.base.lyrics.Metadata;
import com.galvalia.music.base.lyrics.ui.view.PasteLyricView;
import com.galvalia.music.base.util.DialogHelper;
import com.galvalia.music.base.util.LyricUpdater;
import com.galvalia.music.base.util.MusicUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.lyric.Lyric;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.util.ArtworkCacheUtil;
import com.torlabex.download.engine.util.LyricParsers;
import com.torlabex.whatsapp.sticker.base.Framework;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator3;

import guide.BaseGuideActivity;
import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import resources.MenuIds;
import app.resources.StringIds;
import resources.StyleIds;
import resources.ViewIds;
import toast.ToastUtils;
import adapter.LyricsPagerAdapter;

public class SearchLyricResultActivity extends BaseGuideActivity {

    private TextView titleView;
    private TextView artistView;
    private ImageView coverView;

    private LyricsPagerAdapter lyricsAdapter;
    private ViewPager2 lyricsPager;
    private CircleIndicator3 pageIndicator;

    private TextView saveButton;
    private View searchAgainButton;
    private View cancelButton;

    private Metadata metadata;

    private PasteLyricView pasteLyricView;

    /**
     * True means the paste view is active and Save takes its text instead of the pager's
     * selection.
     */
    private boolean pasteMode = false;

    private void initViews() {
        titleView = findViewById(ViewIds.titleText);
        artistView = findViewById(ViewIds.artistText);
        coverView = findViewById(ViewIds.albumCover);

        saveButton = findViewById(ViewIds.saveButton);
        lyricsPager = findViewById(ViewIds.viewPager);
        pageIndicator = findViewById(ViewIds.indicator);
        pasteLyricView = findViewById(ViewIds.pasteLyricView);
        searchAgainButton = findViewById(ViewIds.musicSearchButton);
        cancelButton = findViewById(ViewIds.cancelButton);

        saveButton.setOnClickListener(this::onSaveClicked);
        searchAgainButton.setOnClickListener(this::onSearchAgainClicked);
        cancelButton.setOnClickListener(this::onCancelClicked);
    }

    private void openEditLyric() {
        Intent intent = new Intent(this, EditLyricActivity.class);
        intent.putExtra("title", getString(StringIds.editLyricTitle));
        intent.putExtra("metadata", metadata);
        startForResult(intent, this::onEditLyricResult);
    }

    private String getCoverUrl(Metadata metaData) {
        return ArtworkCacheUtil.getArtworkPath(metaData.track, metaData.artist);
    }

    /**
     * Prefers metadata built from the source song over the searched metadata, falling back to the
     * searched one when no source item exists.
     */
    private Metadata resolveMetadata() {
        Metadata metadata = this.metadata;
        MusicItemInfo info = getSourceMusicItem();
        if (info != null) {
            metadata = new Metadata(info);
        }
        return metadata;
    }

    /**
     * Uses the "source" extra first and otherwise the player's current item; the result may still
     * be null, which callers check.
     */
    private MusicItemInfo getSourceMusicItem() {
        MusicItemInfo item = (MusicItemInfo) getIntent().getSerializableExtra("source");
        if (item == null) {
            item = MediaPlayer.getInstance().getCurrentItem();
        }
        return item;
    }

    private void bindMetadata() {
        titleView.setText(metadata.track);
        artistView.setText(metadata.artist);

        loadCover(metadata);
    }

    /**
     * Each call builds a new adapter from the given list and rebinds the indicator to the pager.
     */
    private void showLyricsPager(List lyricList) {
        lyricsAdapter = new LyricsPagerAdapter(getContext(), lyricList);
        lyricsPager.setAdapter(lyricsAdapter);
        pageIndicator.setViewPager(lyricsPager);
        pageIndicator.tintIndicator(getColor(ColorRes.indicator));
    }

    private void onSaveClicked(View view) {
        saveLyric();
    }

    private void onSearchAgainClicked(View view) {
        openSearchAgain();
    }

    private void onCancelClicked(View view) {
        closeActivity();
    }

    /**
     * Non-empty edited text switches the screen to paste mode for good; empty text changes
     * nothing.
     */
    private void onEditLyricResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) return;

        String lyrics = data.getStringExtra("lyrics");
        if (!TextUtils.isEmpty(lyrics)) {
            pasteLyricView.updateLyrics(lyrics);
            pasteLyricView.setVisibility(View.VISIBLE);
            lyricsPager.setVisibility(View.GONE);
            pasteMode = true;
        }
    }

    /**
     * The lyric was already saved in saveLyric before this dialog, so Cancel only skips updating
     * the song info.
     */
    private void onDiscardConfirmed(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Applies the searched metadata to the song, then saves the lyric again, this time under the
     * searched metadata.
     */
    private void onSaveConfirmed(MusicItemInfo musicItemInfo, Lyric selectedLyric, DialogInterface dialog, int which) {
        MusicUtils.applyMetadata(Framework.getContext(), musicItemInfo, metadata);
        LyricUpdater.updateLyric(getContext(), selectedLyric, metadata);
        finish();
    }

    private void onEditClicked(View view) {
        openEditLyric();
    }

    /**
     * In the pager case, the selected lyric is saved first under resolveMetadata. The screen then
     * closes right away when there is no source item, no searched metadata, or when the two
     * compare equal. Otherwise it stays open on the confirmation dialog.
     */
    private void saveLyric() {
        if (pasteMode) {
            saveEditedLyric();
            return;
        }
        Lyric lyric = lyricsAdapter.getSelectedLyric();
        if (lyric == null) {
            // With no selection, the prompt is formatted with the number of candidates.
            String message = getString(StringIds.selectLyricFile, Integer.valueOf(lyricsAdapter.getItemCount()));
            ToastUtils.makeText(Framework.getContext(), message).show();
            return;
        }
        LyricUpdater.updateLyric(this, lyric, resolveMetadata());
        MusicItemInfo info = getSourceMusicItem();
        // Equality follows Metadata.equals on the source-built metadata and the searched one.
        if (info != null && this.metadata != null) {
            Metadata sourceMetadata = new Metadata(info);
            if (sourceMetadata.equals(this.metadata)) {
                finish();
                return;
            }
            // Ask whether the searched track info should replace the song's own info
            AlertDialog.Builder builder = new AlertDialog.Builder(this, StyleIds.dialogTheme);
            builder.setTitle(StringIds.updateInfoTitle);
            builder.setMessage(getString(StringIds.updateInfoMessage, sourceMetadata.track, this.metadata.track,
                    sourceMetadata.artist, this.metadata.artist));
            builder.setNegativeButton(android.R.string.cancel, this::onDiscardConfirmed);
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> onSaveConfirmed(info, lyric, dialog, which));
            DialogHelper.showFullWidthDialog(this, builder);
            return;
        }
        finish();
    }

    private void closeActivity() {
        finish();
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.searchLyricResult);
        initViews();

        getToolbar().setElevation(0);

        ArrayList lyricList = (ArrayList) getIntent().getSerializableExtra("lyrics");
        metadata = (Metadata) getIntent().getSerializableExtra("metadata");
        if (metadata == null) {
            finish();
            return;
        }

        // Paste mode is chosen when "lyrics" is missing or empty, or when "isEdit" is true.
        pasteMode = CollectionUtils.isEmpty(lyricList) || getIntent().getBooleanExtra("isEdit", false);
        setTitleRes(pasteMode ? StringIds.pasteLyricTitle : StringIds.lyricsResultTitle);
        // The edit button inside the paste view opens the same editor as the menu item.
        pasteLyricView.findViewById(ViewIds.editButton).setOnClickListener(this::onEditClicked);

        bindMetadata();
        if (pasteMode) {
            pasteLyricView.init(metadata);
            lyricsPager.setVisibility(View.GONE);
            pasteLyricView.setVisibility(View.VISIBLE);
        } else {
            showLyricsPager(lyricList);
        }
    }

    /**
     * Unlike the pager path, this saves under the searched metadata only and never offers to
     * update the song info.
     */
    private void saveEditedLyric() {
        String lyricsText = pasteLyricView.getLyrics();
        if (TextUtils.isEmpty(lyricsText)) {
            ToastUtils.makeText(Framework.getContext(), StringIds.emptyLyricError).show();
        } else {
            Lyric lyric = new Lyric();
            lyric.lrcLineList = LyricParsers.parse(lyricsText);
            lyric.lineBody = lyricsText;
            LyricUpdater.updateLyric(this, lyric, metadata);
            finish();
        }
    }

    /**
     * All current extras are forwarded, including the searched "metadata", so the input screen
     * reopens prefilled with the last search. "isEdit" is reset to false.
     */
    private void openSearchAgain() {
        Intent intent = new Intent(getContext(), SearchLyricInputActivity.class);
        intent.putExtras(getIntent().getExtras());
        intent.putExtra("isEdit", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.lyricResultMenu, menu);
        return true;
    }

    /**
     * Every menu item opens the editor, since the menu defines only the edit action checked below.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        openEditLyric();
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The edit item is hidden in paste mode because the paste view has its own edit button.
        menu.findItem(ViewIds.actionEdit).setVisible(!pasteMode);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * A "coverPath" extra takes precedence; otherwise the cached artwork path for the track and
     * artist is used.
     */
    private void loadCover(Metadata metaData) {
        String coverPath = getIntent().getStringExtra("coverPath");
        if (TextUtils.isEmpty(coverPath)) {
            coverPath = getCoverUrl(metaData);
        }

        Glide.with(this)
                .load(coverPath)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(16)))
                .placeholder(DrawableIds.placeholder)
                .into(coverView);
    }
}
