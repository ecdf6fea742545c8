/*
 * Lets the user rename one stored media item and optionally replace its cover with a frame taken
 * from the file. The item arrives as a serialized MusicItemInfo extra: onCreate binds the views
 * and loadInfo fills them. Tapping the cover or the random-frame button decodes a random frame
 * into frameBitmap, and saveTitle later hands that bitmap to a background task that writes the
 * cover. Saving writes the title to the database, sends an in-app broadcast and closes the screen;
 * a successful TMDB match result also closes it.
 */
package com.galvalia.music.base.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mpplay.tmdb.model.TmdbFileSourceItemInfo;
import com.mpplay.tmdb.ui.TmdbMatchActivity;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.util.OutroSkipHelper;
import com.torlabex.download.engine.util.ThumbnailLoader;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import guide.BaseGuideActivity;

import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import resources.ViewIds;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.transition.Transition;

public class EditVideoInfoActivity extends BaseGuideActivity {

    /**
     * Item being edited, read from the intent in onCreate; every later step uses it, so the screen
     * finishes when it is missing.
     */
    private MusicItemInfo musicInfo;
    private ImageView coverView;
    private EditText titleEdit;
    private TextView pathText;
    private View pathRow;
    private TextView tmdbHintText;
    private View randomFrameButton;
    private View tmdbMatchButton;
    private View saveButton;
    private View cancelButton;
    /**
     * Last frame loaded by loadRandomFrame; it stays null until a frame arrives, and saveTitle
     * only schedules a cover write when it is set.
     */
    private Bitmap frameBitmap;

    @Override
    protected boolean isLightStatusBar() {
        return false;
    }

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animation ids remove the closing transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.editVideoInfoLayout);
        initViews();
        getWindow().setStatusBarColor(getResources().getColor(ColorRes.statusBarColor));
        musicInfo = (MusicItemInfo) getIntent().getSerializableExtra("musicItemInfo");
        // Without an item there is nothing to show or save, so the screen closes before loadInfo
        // can dereference it.
        if (musicInfo == null) {
            finish();
            return;
        }
        loadInfo();
    }

    private void initViews() {
        coverView = findViewById(ViewIds.coverImage);
        titleEdit = findViewById(ViewIds.titleInput);
        pathText = findViewById(ViewIds.filePathText);
        pathRow = findViewById(ViewIds.tmdbRow);
        tmdbHintText = findViewById(ViewIds.tmdbMatchBtn);
        randomFrameButton = findViewById(ViewIds.randomFrameBtn);
        tmdbMatchButton = findViewById(ViewIds.tmdbMatchBtn);
        saveButton = findViewById(ViewIds.actionBtn);
        cancelButton = findViewById(ViewIds.cancelBtn);

        coverView.setOnClickListener(this::onCoverClick);
        randomFrameButton.setOnClickListener(this::onRandomFrameClick);
        tmdbMatchButton.setOnClickListener(this::onTmdbMatchClick);
        saveButton.setOnClickListener(this::onSaveClick);
        cancelButton.setOnClickListener(this::onCancelClick);
    }

    private void onCoverClick(View view) {
        loadRandomFrame();
    }

    private void onRandomFrameClick(View view) {
        loadRandomFrame();
    }

    private void onTmdbMatchClick(View view) {
        openTmdbMatch();
    }

    private void onSaveClick(View view) {
        saveTitle();
    }

    private void onCancelClick(View view) {
        cancelEdit();
    }

    private void loadInfo() {
        // The cover is 96% of the screen width at a 16:9 ratio: a 1080 px wide screen gives 1036
        // px (1036.8 truncated) and a height of 1036*9/16 = 582 px.
        int coverWidth = (int) (ThreadUtils.getScreenWidth(this) * 0.96f);
        int coverHeight = coverWidth * 9 / 16;
        ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
        layoutParams.width = coverWidth;
        layoutParams.height = coverHeight;
        coverView.setLayoutParams(layoutParams);
        ThumbnailLoader.loadCover(this, musicInfo, coverView, DrawableIds.placeholderCover);
        String filePath = musicInfo.getLocalFilePath();
        // The path label is only made visible when the item has a local path; otherwise it keeps
        // its layout visibility.
        if (!TextUtils.isEmpty(filePath)) {
            pathText.setVisibility(View.VISIBLE);
            pathText.setText(filePath);
        }
        titleEdit.setText(musicInfo.getTrack());
        // The TMDB row and its hint text both follow the same config flag.
        pathRow.setVisibility(Framework.getConfig().supportTMDB() ? View.VISIBLE : View.GONE);
        if (Framework.getConfig().supportTMDB()) {
            tmdbHintText.setText(StringIds.tmdbHint);
        }
    }

    private void cancelEdit() {
        finish();
    }

    private void loadRandomFrame() {
        // Picks a random whole second within the first ten minutes or the whole duration,
        // whichever is shorter. For example, 125000 ms gives 125 s, so second falls in 0..124; a
        // duration under one second gives 0, the first frame.
        int duration = musicInfo.getDurationOfMilliseconds() / 1000;
        int second = (int) (Math.random() * Math.min(600, duration));
        // frame position is given in microseconds
        Glide.with(this).asBitmap().load(musicInfo.getLocalFilePath())
                .frame(second * 1000000)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        coverView.setImageBitmap(bitmap);
                        // Kept so that saveTitle can persist the frame the user last saw; each
                        // later tap overwrites it.
                        frameBitmap = bitmap;
                    }
                });
    }

    private void openTmdbMatch() {
        Intent intent = new Intent(this, TmdbMatchActivity.class);
        intent.putExtra("fileSourceItem", new TmdbFileSourceItemInfo(musicInfo));
        // The result comes back through this callback to onTmdbResult.
        startForResult(intent, (requestCode, resultCode, data) -> {
            onTmdbResult(requestCode, resultCode, data);
        });
    }

    private void onTmdbResult(int requestCode, int resultCode, Intent data) {
        // Only a successful match closes this screen; any other result leaves the edit form open.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    private void saveTitle() {
        String newTitle = titleEdit.getEditableText().toString();
        // An empty title aborts the whole save, including a picked cover, and keeps the screen
        // open.
        if (TextUtils.isEmpty(newTitle)) {
            return;
        }
        ContentValues values = new ContentValues();
        // The same text goes into both the title and track columns of the row with this item's id.
        values.put("title", newTitle);
        values.put("track", newTitle);
        MusicDbHelper.updateMusicItemById(this, musicInfo.id, values);
        sendInfoChangedBroadcast();

        // The cover write runs off the UI thread and may complete after the activity has closed;
        // finish does not wait for it.
        if (frameBitmap != null) {
            TaskExecutor.execute(() -> applyCover(), true);
        }
        finish();
    }

    private void applyCover() {
        OutroSkipHelper.saveCover(this, musicInfo, frameBitmap);
    }

    private void sendInfoChangedBroadcast() {
        Intent intent = new Intent();
        // Local broadcast limited to this package, carrying the edited item and a confirmChanged
        // flag so listeners can pick up the new values.
        intent.setAction("com.torlabex.action.music.info.changed");
        intent.putExtra("source", musicInfo);
        intent.putExtra("confirmChanged", true);
        intent.setPackage(getPackageName());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
