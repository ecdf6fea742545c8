/*
 * Entry search screen: typing refreshes the suggestion panel. A search from the keyboard, a picked
 * suggestion or the caller's searchNow flag opens the result screen with the keyword, stores the
 * keyword in search history and closes this screen. An empty query closes the screen instead. A
 * keyword passed in the intent is pre-filled and fully selected.
 */
package com.galvalia.app.youtube.music.ui;

import res.LayoutIds;
import res.ResourceIds;
import adapter.SearchSugAdapter;
import app.base.ToolbarBaseActivity;
import history.SearchHistoryStore;
import com.dalmelia.lib.uitls.ThreadUtils;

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

import com.galvalia.app.youtube.music.ui.view.YTMVideoSearchSugPanel;

/**
 * YTMusic视频搜索主页面
 */
public class YTMusicVideoSearchActivity extends ToolbarBaseActivity {

    private EditText searchInput;
    private View clearIcon;
    private YTMVideoSearchSugPanel suggestPanel;
    private View clearButton;
    private View backButton;

    @Override
    public void finish() {
        // The keyboard is hidden before finishing, while the input still has a window token; the
        // transition animation is turned off.
        hideKeyboard();
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.videoSearchActivity);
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
                // Every edit, including a programmatic setText, reruns the suggestions and reveals
                // the panel; the clear icon shows only for non-empty text.
                clearIcon.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                suggestPanel.search(s.length() == 0 ? "" : s.toString());
                suggestPanel.setVisibility(View.VISIBLE);
            }
        });
        searchInput.setOnEditorActionListener(this::onEditorAction);
        searchInput.setOnClickListener(this::onSearchInputClick);

        // 输入关键词
        String keyword = getIntent().getStringExtra("keyword");
        ThreadUtils.runOnUiThread(() -> prefillKeyword(keyword));

        // suggest panel
        suggestPanel.setOnActionListener(new SearchSugAdapter.OnActionListener() {
            // Filling only copies the suggestion into the input with the cursor at its end;
            // selecting also runs the search.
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
    }

    private void bindViews() {
        searchInput = findViewById(ResourceIds.searchInput);
        clearIcon = findViewById(ResourceIds.clearIcon);
        suggestPanel = findViewById(ResourceIds.suggestPanel);
        // Both fields refer to the same view, looked up by the clear-icon id, so that icon shows
        // when there is text and clears the text when clicked.
        clearButton = findViewById(ResourceIds.clearIcon);
        backButton = findViewById(ResourceIds.backButton);
        clearButton.setOnClickListener(this::onClearClick);
        backButton.setOnClickListener(this::onBackClick);
    }

    private void performSearch() {
        String keyword = getQuery();
        // Only a zero-length query closes the screen; whitespace alone still counts as a keyword.
        if (TextUtils.isEmpty(keyword)) {
            finish();
            return;
        }
        openResultActivity(keyword);
        SearchHistoryStore.add(this, keyword);
    }

    private void openResultActivity(String keyword) {
        Intent intent = new Intent(getContext(), YTMusicVideoSearchResultActivity.class);
        intent.putExtra("keyword", keyword);
        // CLEAR_TOP removes activities stacked above an existing result screen in the same task;
        // this screen then finishes itself.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The service can come back null, in which case nothing is hidden.
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    private void onClearClick(View view) {
        clearQuery();
    }

    private void onBackClick(View view) {
        closeActivity();
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Search, Go and Done all run the search and consume the event; other actions fall through
        // to default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_DONE) {
            performSearch();
            return true;
        }
        return false;
    }

    private void onSearchInputClick(View view) {
        suggestPanel.setVisibility(View.VISIBLE);
    }

    private void prefillKeyword(String keyword) {
        // Focus is requested even without a keyword. The whole keyword is selected so that typing
        // replaces it, and searchNow runs the search at once.
        searchInput.requestFocus();
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        searchInput.setText(keyword);
        searchInput.setSelection(0, keyword.length());
        if (getIntent().getBooleanExtra("searchNow", false)) {
            performSearch();
        }
    }

    private void closeActivity() {
        finish();
    }

    private void clearQuery() {
        searchInput.setText("");
    }

    private String getQuery() {
        Editable editable = searchInput.getEditableText();
        // A null editable reads as an empty query, which performSearch treats as a reason to close
        // the screen.
        return editable == null ? "" : editable.toString();
    }
}
