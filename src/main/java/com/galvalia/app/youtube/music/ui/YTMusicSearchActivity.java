/*
 * Provides the entry screen for YouTube Music search, with a text field, live suggestions and
 * buttons to clear, switch to local search or close. Each text change queries the suggestion panel
 * and toggles the clear and hint views. Submitting from the keyboard or choosing a suggestion runs
 * performSearch. That hands a non-empty query to YTMusicSearchResultActivity, saves it to search
 * history and closes this screen. An initial keyword and a searchNow flag can come from the
 * launching intent.
 */
package com.galvalia.app.youtube.music.ui;

import com.elrelor.R;

import adapter.SearchSugAdapter;
import app.base.ToolbarBaseActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.galvalia.app.youtube.music.ui.view.YTMusicSearchSugPanel;
import com.galvalia.music.base.ui.LibMediaSearchActivity;
import com.dalmelia.lib.uitls.ThreadUtils;
import history.SearchHistoryStore;

public class YTMusicSearchActivity extends ToolbarBaseActivity {
    private EditText searchInput;
    private View clearIcon;
    private YTMusicSearchSugPanel suggestionPanel;
    private View hintView;

    private View clearButton;
    private View localSearchButton;
    private View closeButton;

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    @Override
    public void finish() {
        // The keyboard is hidden while the input still has its window token, and the zero
        // transition makes the screen close without animation.
        hideKeyboard();
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ytm_music_search);
        bindViews();

        searchInput.setImeOptions(EditorInfo.IME_ACTION_GO);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // hintView is the same view as localSearchButton (both open_search_btn), so the
                // local-search button shows only while the input is empty.
                clearIcon.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                hintView.setVisibility(s.length() > 0 ? View.GONE : View.VISIBLE);
                // Any text change, including setText from a suggestion, re-queries the panel.
                suggestionPanel.search(s.length() == 0 ? "" : s.toString());
                suggestionPanel.setVisibility(View.VISIBLE);
            }
        });
        searchInput.setOnEditorActionListener(this::onEditorAction);
        searchInput.setOnClickListener(this::onInputClicked);

        String keyword = getIntent().getStringExtra("keyword");
        // Posted to the UI thread so focus and selection are applied after the layout is set up.
        ThreadUtils.runOnUiThread(() -> applyInitialKeyword(keyword));

        suggestionPanel.setOnActionListener(new SearchSugAdapter.OnActionListener() {
            @Override
            public void onKeywordFilled(String keyword) {
                searchInput.setText(keyword);
                searchInput.setSelection(keyword.length());
            }

            @Override
            public void onKeywordSelected(String keyword) {
                searchInput.setText(keyword);
                searchInput.setSelection(keyword.length());
                performSearch();
            }
        });
    }

    private void bindViews() {
        searchInput = findViewById(R.id.input_view);
        clearIcon = findViewById(R.id.clear_btn);
        hintView = findViewById(R.id.open_search_btn);
        suggestionPanel = findViewById(R.id.sug_panel);

        clearButton = findViewById(R.id.clear_btn);
        localSearchButton = findViewById(R.id.open_search_btn);
        closeButton = findViewById(R.id.close_btn);

        clearButton.setOnClickListener(this::onClearClicked);
        localSearchButton.setOnClickListener(this::onLocalSearchClicked);
        closeButton.setOnClickListener(this::onCloseClicked);
    }

    private void onClearClicked(View view) {
        clearText();
    }

    private void onLocalSearchClicked(View view) {
        openLocalSearch();
    }

    private void onCloseClicked(View view) {
        closeSearch();
    }

    private void performSearch() {
        String keyword = getQuery();
        // An empty query closes the screen instead of opening an empty result page.
        if (TextUtils.isEmpty(keyword)) {
            finish();
            return;
        }

        openResults(keyword);
        // History is still written after openResults calls finish, because finish does not stop
        // the rest of this method.
        SearchHistoryStore.add(this, keyword);
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any of the three "go" style IME actions submits; other actions fall back to default
        // handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
            performSearch();
            return true;
        }

        return false;
    }

    private void onInputClicked(View view) {
        suggestionPanel.setVisibility(View.VISIBLE);
    }

    private void applyInitialKeyword(String keyword) {
        searchInput.requestFocus();
        if (!TextUtils.isEmpty(keyword)) {
            searchInput.setText(keyword);
            // The whole keyword is selected, so typing replaces it; with searchNow it is submitted
            // at once.
            searchInput.setSelection(0, keyword.length());
            if (getIntent().getBooleanExtra("searchNow", false)) {
                performSearch();
            }
        }
    }

    private void openResults(String keyword) {
        Intent intent = new Intent(getContext(), YTMusicSearchResultActivity.class);
        intent.putExtra("keyword", keyword);
        // CLEAR_TOP removes activities above an existing result screen in the task, so repeated
        // searches do not stack result screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void closeSearch() {
        finish();
    }

    private void clearText() {
        searchInput.setText("");
    }

    private void openLocalSearch() {
        startActivity(new Intent(getContext(), LibMediaSearchActivity.class));
        finish();
    }

    private String getQuery() {
        Editable editable = searchInput.getEditableText();
        // Returns an empty string rather than null, so callers can call TextUtils and equals
        // safely.
        return editable == null ? "" : editable.toString();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }
}
