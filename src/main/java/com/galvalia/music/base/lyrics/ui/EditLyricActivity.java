/*
 * Collects lyrics that the user types or pastes and hands them back to the caller. A non-empty
 * submit returns them as the "lyrics" extra with RESULT_OK; cancel finishes without setting a
 * result. The options menu opens an in-app browser on a web search for "lyrics " followed by the
 * query from the "metadata" extra.
 */
package com.galvalia.music.base.lyrics.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.resources.LayoutIds;
import resources.MenuIds;
import app.resources.StringIds;
import resources.ViewIds;

import com.galvalia.music.base.lyrics.Metadata;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ClipboardHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import guide.BaseGuideActivity;

import toast.ToastUtils;

public class EditLyricActivity extends BaseGuideActivity {

    private View pasteButton;
    private TextView pasteHint;
    private EditText lyricInput;
    private View submitButton;
    private View cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityEditLyric);
        bindViews();
        getToolbar().setElevation(0);
        setTitleRes(StringIds.editLyrics);
    }

    private void bindViews() {
        lyricInput = findViewById(ViewIds.lyricInput);
        pasteHint = findViewById(ViewIds.pasteHint);
        pasteButton = findViewById(ViewIds.pasteButton);
        submitButton = findViewById(ViewIds.submitButton);
        cancelButton = findViewById(ViewIds.closeButton);

        pasteButton.setOnClickListener(v -> onPasteClick(v));
        submitButton.setOnClickListener(v -> onSubmitClick(v));
        cancelButton.setOnClickListener(v -> onCancelClick(v));
    }

    private void onPasteClick(View v) {
        pasteLyrics();
    }

    private void onSubmitClick(View v) {
        submitLyrics();
    }

    private void onCancelClick(View v) {
        closeEditor();
    }

    private void submitLyrics() {
        CharSequence text = lyricInput.getText();
        // Empty input shows a toast and keeps the editor open; whitespace-only text still passes.
        if (text == null || text.length() == 0) {
            ToastUtils.makeText(Framework.getContext(), StringIds.lyricsEmpty).show();
            return;
        }
        Intent data = new Intent();
        data.putExtra("lyrics", text.toString());
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void closeEditor() {
        finish();
    }

    private void pasteLyrics() {
        String text = ClipboardHelper.getInstance(this).getText();
        // An empty or missing clipboard shows the same empty-lyrics toast and leaves the input
        // unchanged.
        if (TextUtils.isEmpty(text)) {
            ToastUtils.makeText(Framework.getContext(), StringIds.lyricsEmpty).show();
            return;
        }
        lyricInput.setText(text);
        // Moves the cursor to the end of the pasted text.
        lyricInput.setSelection(lyricInput.getText().length());
        // The paste prompt is hidden only after a successful paste, and nothing in this class
        // shows it again.
        pasteButton.setVisibility(View.GONE);
        pasteHint.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.editLyricMenu, menu);
        return true;
    }

    /**
     * The item is not checked, so every menu item opens the search.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent browserIntent = new Intent();
        browserIntent.setAction(BaseConstants.getBrowserAction());
        browserIntent.putExtra("url", buildSearchUrl(getQuery()));
        browserIntent.putExtra("title", getString(StringIds.searchLyrics));
        // Limiting the intent to this app's package means only its own browser screen can handle
        // the action.
        browserIntent.setPackage(getPackageName());
        startActivity(browserIntent);
        return true;
    }

    private String buildSearchUrl(String query) {
        // The query is URL-encoded and appended; for example, "lyrics Song Artist" becomes
        // "lyrics+Song+Artist". On the encoding exception the bare URL is returned.
        StringBuilder url = new StringBuilder("https://www.google.com/search?q=");
        try {
            String encoded = URLEncoder.encode(query, "UTF-8");
            url.append(encoded);
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
        }
        return url.toString();
    }

    private String getQuery() {
        // With no metadata extra the query is empty, and the search URL ends at "q=".
        Metadata metadata = (Metadata) getIntent().getSerializableExtra("metadata");
        if (metadata != null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("lyrics ");
            stringBuilder.append(metadata.getQuery());
            return stringBuilder.toString();
        }
        return "";
    }
}
