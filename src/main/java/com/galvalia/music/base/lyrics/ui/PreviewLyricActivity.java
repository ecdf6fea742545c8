/*
 * Lets the user review and edit the text of a picked lyric file, then saves it as a lyric for the
 * song described by the passed metadata. onCreate needs both the "uri" and "metaData" extras and
 * closes the screen if either is missing. It then reads the file through TaskExecutor and puts the
 * text into the input. Saving parses the edited text into lines and hands it, with the metadata,
 * to LyricUpdater before closing.
 */
package com.galvalia.music.base.lyrics.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.galvalia.music.base.lyrics.Metadata;
import com.galvalia.music.base.util.LyricUpdater;
import com.torlabex.download.engine.lyric.Lyric;
import com.torlabex.download.engine.util.LyricParsers;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.FileUtils;
import com.dalmelia.lib.uitls.TaskExecutor;

import guide.BaseGuideActivity;
import app.resources.LayoutIds;
import app.resources.StringIds;
import resources.ViewIds;
import toast.ToastUtils;

public class PreviewLyricActivity extends BaseGuideActivity {

    private EditText lyricInput;
    private View saveButton;
    private View cancelButton;
    private Metadata metadata;

    private void initViews() {
        lyricInput = findViewById(ViewIds.lyricEditText);
        saveButton = findViewById(ViewIds.saveButton);
        cancelButton = findViewById(ViewIds.cancelButton);
        saveButton.setOnClickListener(this::onSaveClicked);
        cancelButton.setOnClickListener(this::onCancelClicked);
    }

    private void onSaveClicked(View view) {
        saveLyric();
    }

    private void onCancelClicked(View view) {
        cancelEdit();
    }

    /**
     * A null or empty result from readLyricText leaves the field as it is, so a failed read shows
     * an empty editor rather than an error.
     */
    private void loadLyricFromUri(Uri uri) {
        String text = readLyricText(getContext(), uri);
        if (TextUtils.isEmpty(text)) return;
        lyricInput.setText(text);
    }

    private void saveLyric() {
        CharSequence text = lyricInput.getText();
        // Empty input only shows a toast and keeps the screen open; nothing is saved.
        if (text == null || text.length() == 0) {
            ToastUtils.makeText(Framework.getContext(), StringIds.emptyLyricError).show();
            return;
        }
        Lyric lyric = new Lyric();
        // The lyric carries both the parsed line list and the raw text the user edited.
        lyric.lrcLineList = LyricParsers.parse(text.toString());
        lyric.lineBody = text.toString();
        LyricUpdater.updateLyric(this, lyric, metadata);
        finish();
    }

    private void cancelEdit() {
        finish();
    }

    /**
     * Returns the whole content of the URI as one string, or null when opening or reading fails;
     * the exception is logged and callers treat null as nothing to show.
     */
    public static String readLyricText(Context context, Uri selectedLyricFile) {
        try {
            return FileUtils.streamToString(context.getContentResolver().openInputStream(selectedLyricFile));
        } catch (Exception e) {
            SLogger.e("read lyrics error", e);
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.previewLyric);

        // The extra keys here are "uri" and "metaData", which SearchLyricInputActivity uses when
        // it starts this screen.
        Uri fileUri = getIntent().getParcelableExtra("uri");
        metadata = (Metadata) getIntent().getSerializableExtra("metaData");
        if (fileUri == null || metadata == null) {
            finish();
            return;
        }

        initViews();
        getToolbar().setElevation(0);

        setTitleRes(StringIds.previewTitle);
        TaskExecutor.execute(() -> loadLyricFromUri(fileUri), true);
    }
}
