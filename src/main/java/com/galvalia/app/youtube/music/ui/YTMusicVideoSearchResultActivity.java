/*
 * Search result screen holding an input, a suggestion panel and a result panel, with one panel
 * shown at a time. Any text change switches to suggestions. Submitting from the keyboard, choosing
 * a suggestion or receiving a keyword by intent switches to results, runs the search in the result
 * panel, hides the keyboard shortly after and records the query in history. getQuery exposes the
 * current input through the SearchQueryHost interface.
 */
package com.galvalia.app.youtube.music.ui;

import res.LayoutIds;
import res.ResourceIds;
import adapter.SearchSugAdapter;
import app.base.ToolbarBaseActivity;
import history.SearchHistoryStore;
import com.dalmelia.lib.uitls.ThreadUtils;
import search.SearchQueryHost;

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

import com.galvalia.app.youtube.music.ui.view.YTMMusicVideoSearchResultPanel;
import com.galvalia.app.youtube.music.ui.view.YTMVideoSearchSugPanel;

public class YTMusicVideoSearchResultActivity extends ToolbarBaseActivity implements SearchQueryHost {

    private EditText searchInput;
    private View clearIcon;
    private YTMVideoSearchSugPanel suggestPanel;
    private YTMMusicVideoSearchResultPanel resultPanel;
    private View clearButton;
    private View backButton;

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.videoSearchResultActivity);
        bindViews();
        searchInput.setImeOptions(EditorInfo.IME_ACTION_GO);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // ignore
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // ignore
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This also fires on setText, so applyKeyword sets the text first and searches
                // after; in the other order, the results would be hidden again.
                clearIcon.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                suggestPanel.search(s.length() == 0 ? "" : s.toString());
                suggestPanel.setVisibility(View.VISIBLE);
                resultPanel.setVisibility(View.GONE);
            }
        });

        searchInput.setOnEditorActionListener(this::onEditorAction);
        searchInput.setOnClickListener(this::onSearchInputClick);

        suggestPanel.setOnActionListener(new SearchSugAdapter.OnActionListener() {
            @Override
            public void onKeywordFilled(String suggest) {
                searchInput.setText(suggest);
                searchInput.setSelection(suggest.length());
            }

            @Override
            public void onKeywordSelected(String suggest) {
                searchInput.setText(suggest);
                searchInput.setSelection(suggest.length());
                performSearch();
            }
        });
        // The launching intent's keyword is handled only after the watcher and listeners are in
        // place.
        handleIntentKeyword(getIntent());
    }

    private void bindViews() {
        searchInput = findViewById(ResourceIds.searchInput);
        clearIcon = findViewById(ResourceIds.clearIcon);
        suggestPanel = findViewById(ResourceIds.suggestPanel);
        resultPanel = findViewById(ResourceIds.resultPanel);
        // Both fields are the view with the clear-icon id; clicking it empties the input and so
        // brings the suggestions back.
        clearButton = findViewById(ResourceIds.clearIcon);
        backButton = findViewById(ResourceIds.backButton);

        clearButton.setOnClickListener(this::onClearClick);
        backButton.setOnClickListener(this::onBackButtonClick);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A keyword delivered to the running screen goes through the same check as at creation.
        handleIntentKeyword(intent);
    }

    private void performSearch() {
        // Unlike the entry screen, this passes the text on even when it is empty.
        String keyword = getQuery();
        showResults(keyword);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    private void handleIntentKeyword(Intent intent) {
        String keyword = intent.getStringExtra("keyword");
        // An empty keyword, or one equal to the current input, is ignored; at creation the input
        // is empty, so any non-empty keyword is applied.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        String last = getQuery();
        if (keyword.equals(last)) {
            return;
        }
        ThreadUtils.runOnUiThread(() -> applyKeyword(keyword));
    }

    private void onClearClick(View view) {
        clearQuery();
    }

    private void onBackButtonClick(View view) {
        closeActivity();
    }

    private void applyKeyword(String keyword) {
        searchInput.setText(keyword);
        performSearch();
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_DONE) {
            performSearch();
            return true;
        }
        return false;
    }

    private void onSearchInputClick(View view) {
        // Tapping the input returns to suggestions without changing the text.
        suggestPanel.setVisibility(View.VISIBLE);
        resultPanel.setVisibility(View.GONE);
    }

    private void hideKeyboardLater() {
        hideKeyboard();
    }

    private void closeActivity() {
        finish();
    }

    private void clearQuery() {
        searchInput.setText("");
    }

    private void showResults(String query) {
        // The panels are swapped before the search starts. The keyboard is hidden 100 ms later
        // through ThreadUtils.postDelayed, and the query, even an empty one, is added to history.
        suggestPanel.setVisibility(View.GONE);
        resultPanel.setVisibility(View.VISIBLE);
        resultPanel.search(query);

        ThreadUtils.postDelayed(this::hideKeyboardLater, 100);
        SearchHistoryStore.add(this, query);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back closes the screen while the result panel is not shown
        if (!resultPanel.isShown()
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Only the release of a non-repeated press finishes the screen; the press itself and
            // any repeats go on to the default handling.
            if (event.getAction() == KeyEvent.ACTION_UP
                    && event.getRepeatCount() == 0) {
                finish();
                return true;
            }
        }
        // While results are shown, back gets the activity's default handling.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void finish() {
        // The keyboard is hidden before the window goes away, and the exit animation is disabled.
        hideKeyboard();
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public String getQuery() {
        Editable editable = searchInput.getEditableText();
        return editable == null ? "" : editable.toString();
    }
}
