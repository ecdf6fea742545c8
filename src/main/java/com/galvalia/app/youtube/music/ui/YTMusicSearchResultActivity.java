/*
 * Shows YouTube Music search results, with a suggestion panel and a result panel that take turns
 * being visible. Editing or tapping the input shows suggestions and hides results. Submitting,
 * choosing a suggestion or receiving a keyword by intent calls performSearch. That swaps the
 * panels back and asks the result panel to search. It also exposes the current query through
 * SearchQueryHost and lets callers switch the result tab.
 */
package com.galvalia.app.youtube.music.ui;

import com.elrelor.R;

import adapter.SearchSugAdapter;
import app.base.ToolbarBaseActivity;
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

import com.galvalia.app.admob.AdConstants;
import com.galvalia.app.admob.util.AdUtil;
import com.galvalia.app.youtube.api.model.YTMItem;
import com.galvalia.app.youtube.music.ui.view.YTMusicSearchResultPanel;
import com.galvalia.app.youtube.music.ui.view.YTMusicSearchSugPanel;
import com.galvalia.music.base.ui.LibMediaSearchActivity;
import com.galvalia.music.base.util.LyricUnlockUtil;
import com.dalmelia.lib.uitls.ThreadUtils;

public class YTMusicSearchResultActivity extends ToolbarBaseActivity implements SearchQueryHost {
    private EditText searchInput;
    private View clearIcon;
    private YTMusicSearchResultPanel resultPanel;
    private YTMusicSearchSugPanel suggestionPanel;

    private View clearButton;
    private View localSearchButton;
    private View closeButton;

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    @Override
    public void finish() {
        hideKeyboard();
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While suggestions are shown, Back closes the screen outright, acting only on the first
        // key-up, not repeats; while results are shown it goes to default handling.
        boolean showResult = resultPanel.isShown();
        if (!showResult && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && event.getRepeatCount() == 0) {
            finish();
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ytm_music_search_result);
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
                clearIcon.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                suggestionPanel.search(s.length() == 0 ? "" : s.toString());
                suggestionPanel.setVisibility(View.VISIBLE);
                // Editing the text always returns to suggestions, so the results never sit below a
                // query that differs from them.
                resultPanel.setVisibility(View.GONE);
            }
        });
        searchInput.setOnEditorActionListener(this::onEditorAction);
        searchInput.setOnClickListener(this::onInputClicked);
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

        handleIntent(getIntent());
        // The reward ad is preloaded only for users without free lyric access.
        if (!LyricUnlockUtil.isLyricFree(this)) {
            AdUtil.preloadRewardAd(this, AdConstants.AdUnit.MUSIC_CORE_REWARD);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent can bring a fresh keyword to the running screen; it goes through the same
        // path as onCreate.
        handleIntent(intent);
    }

    private void bindViews() {
        searchInput = findViewById(R.id.input_view);
        clearIcon = findViewById(R.id.clear_btn);
        resultPanel = findViewById(R.id.result_panel);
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
        closeActivity();
    }

    private void performSearch() {
        // Unlike the entry screen, an empty query is passed on to the result panel as is.
        String keyword = getQuery();
        showResults(keyword);
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
            performSearch();
            return true;
        }

        return false;
    }

    private void onInputClicked(View view) {
        suggestionPanel.setVisibility(View.VISIBLE);
        resultPanel.setVisibility(View.GONE);
    }

    private void handleIntent(Intent intent) {
        String keyword = intent.getStringExtra("keyword");
        // A keyword equal to the current query is skipped, so the same intent does not run the
        // search twice.
        if (!TextUtils.isEmpty(keyword) && !keyword.equals(getQuery())) {
            ThreadUtils.runOnUiThread(() -> setKeywordAndSearch(keyword));
        }
    }

    private void setKeywordAndSearch(String keyword) {
        // setText fires the watcher, which shows suggestions and hides results; performSearch must
        // come after it to end with the results visible.
        searchInput.setText(keyword);
        performSearch();
    }

    private void showResults(String keyword) {
        suggestionPanel.setVisibility(View.GONE);
        resultPanel.setVisibility(View.VISIBLE);
        resultPanel.doSearch(keyword);
        // The keyboard is hidden 100 ms later rather than at once.
        ThreadUtils.postDelayed(this::hideKeyboardDelayed, 100L);
    }

    private void hideKeyboardDelayed() {
        hideKeyboard();
    }

    private void closeActivity() {
        finish();
    }

    private void clearText() {
        searchInput.setText("");
    }

    private void openLocalSearch() {
        Intent intent = new Intent(getContext(), LibMediaSearchActivity.class);
        // The current query is carried over, so local search starts from the same text.
        intent.putExtra("keyword", getQuery());
        startActivity(intent);
        finish();
    }

    @Override
    public String getQuery() {
        Editable editable = searchInput.getEditableText();
        return editable == null ? "" : editable.toString();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    /**
     * Forwards a result-type filter to the result panel's tabs; this activity keeps no tab state
     * of its own.
     */
    public void switchTab(YTMItem.YTMItemType filterType) {
        resultPanel.switchSearchTab(filterType);
    }
}
