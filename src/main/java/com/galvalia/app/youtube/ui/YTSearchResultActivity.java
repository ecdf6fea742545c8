/*
 * Runs a search screen that switches between a suggestion panel and a result panel, both driven by
 * the text in one EditText. Each edit refreshes the suggestions and hides the results. A search is
 * submitted by a keyboard action, by a suggestion fill, or by a "keyword" intent extra. Each of
 * these ends in performSearch, which shows the results, records the keyword in history and hides
 * the keyboard shortly after. A filter dialog built from the list passed to setResults sets
 * appliedKeyword and reruns the result panel's search. The filter icon is visible only for a
 * non-empty list, outside review config and on the pager's YT tab.
 */
package com.galvalia.app.youtube.ui;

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

import androidx.viewpager2.widget.ViewPager2;

import guide.BaseGuideActivity;
import filter.FilterDialog;
import history.SearchHistoryStore;
import res.LayoutIds;
import app.resids.ViewIds;
import search.SearchQueryHost;
import app.youtube.list.SuggestionAdapter;
import com.galvalia.app.youtube.search.ui.view.YTSearchSugPanel;
import com.galvalia.app.youtube.ui.view.YTSearchResultPanel;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.List;

public class YTSearchResultActivity extends BaseGuideActivity implements SearchQueryHost {

    private EditText searchInput;
    private View clearIcon;
    private View filterIcon;
    private YTSearchSugPanel suggestionPanel;
    private YTSearchResultPanel resultPanel;

    /**
     * Keyword of the last result search; a different keyword clears appliedKeyword, so a filter
     * only survives repeated searches of the same text.
     */
    private String lastQuery;
    /**
     * Keyword picked in the filter dialog, readable through getAppliedKeyword; it is null again
     * after any new query.
     */
    private String appliedKeyword;

    /**
     * List given through setResults; it feeds the filter dialog and decides whether the filter
     * icon may show.
     */
    private List results;

    private View clearButton;
    private View backButton;
    private View filterButton;

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    @Override
    protected boolean showsNavigationIcon() {
        return false;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    public String getAppliedKeyword() {
        return appliedKeyword;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back closes the screen directly only while results are hidden; with results showing,
        // default handling applies.
        if (!resultPanel.isShown() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Acting on the first key-up only keeps a held or repeated back key from calling
            // finish more than once.
            if (event.getAction() == KeyEvent.ACTION_UP && event.getRepeatCount() == 0) {
                finish();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.yt_search_result_activity);

        // Views must be bound before the listeners below use the fields.
        initViews();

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
                // This also fires for setText calls in code, so every search path must call
                // performSearch after setting the text, or the result panel would stay hidden.
                clearIcon.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                suggestionPanel.search(s.length() == 0 ? "" : s.toString());
                suggestionPanel.setVisibility(View.VISIBLE);
                resultPanel.setVisibility(View.GONE);
            }
        });
        searchInput.setOnEditorActionListener(this::onEditorAction);
        searchInput.setOnClickListener(this::onSearchInputClicked);

        suggestionPanel.setOnActionListener(new SuggestionAdapter.SuggestionListener() {
            @Override
            public void onSuggestionTap(String word) {
                searchInput.setText(word);
                searchInput.setSelection(word.length());
            }

            @Override
            public void onSuggestionFill(String word) {
                searchInput.setText(word);
                searchInput.setSelection(word.length());

                performSearch();
            }
        });

        // The filter icon depends on which pager page is selected.
        resultPanel.setOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                updateFilterVisibility(position);
            }
        });
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        String keyword = intent.getStringExtra("keyword");
        // Skipping an empty keyword or one equal to the current text keeps a repeated intent
        // through onNewIntent from rerunning the same search.
        if (!TextUtils.isEmpty(keyword) && !keyword.equals(getQuery())) {
            ThreadUtils.runOnUiThread(() -> {
                setQueryAndSearch(keyword);
            });
        }
    }

    private void onClearClicked(View v) {
        clearInput();
    }

    private void onFilterClicked(View v) {
        showFilterDialog();
    }

    private void onBackClicked(View v) {
        closeActivity();
    }

    private void setQueryAndSearch(String keyword) {
        searchInput.setText(keyword);
        performSearch();
    }

    /**
     * Returning false for other actions leaves them to the default editor handling.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_DONE) {
            performSearch();
            return true;
        } else {
            return false;
        }
    }

    private void onSearchInputClicked(View v) {
        suggestionPanel.setVisibility(View.VISIBLE);
        resultPanel.setVisibility(View.GONE);
    }

    @Override
    public void finish() {
        // The keyboard is hidden before finishing, while the input's window token is still valid.
        hideKeyboard();

        super.finish();
        // Zero resources turn off the exit animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public String getQuery() {
        Editable editable = searchInput.getEditableText();
        // A null editable reads as "", which callers treat as an empty query.
        return editable == null ? "" : editable.toString();
    }

    private void performSearch() {
        String keyword = getQuery();
        // An empty query, or one equal to the intent's "url" extra, closes the screen instead of
        // searching; for example a "url" extra of "abc" with "abc" typed calls finish.
        if (TextUtils.isEmpty(keyword) ||
                keyword.equals(getIntent().getStringExtra("url"))) {
            finish();
            return;
        }

        showSearchResult(keyword);

        // History is written only after the results are shown, and never for the closing cases
        // above.
        SearchHistoryStore.add(this, keyword);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) searchInput
                .getContext().getSystemService(INPUT_METHOD_SERVICE);
        if (null == imm) {
            return;
        }
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    private void hideKeyboardDelayed() {
        hideKeyboard();
    }

    private void closeActivity() {
        finish();
    }

    private void clearInput() {
        searchInput.setText("");
    }

    private void showFilterDialog() {
        FilterDialog dialog = new FilterDialog(this, results);
        dialog.setOnKeywordSelectedListener(this::onKeywordSelected);
        dialog.show();
    }

    /**
     * Reruns the result panel with the unchanged text and the flag true; lastQuery is untouched,
     * so the chosen keyword stays in effect.
     */
    private void onKeywordSelected(String keyword) {
        appliedKeyword = keyword;

        resultPanel.doSearch(getQuery(), true);
    }

    /**
     * Storing the list also refreshes the filter icon for the page now shown.
     */
    public void setResults(List results) {
        this.results = results;

        updateFilterVisibility(resultPanel.getPagerPosition());
    }

    private void showSearchResult(String keyword) {
        // Example: search "cats", choose filter "kittens", search "cats" again and the filter
        // stays; search "dogs" and appliedKeyword becomes null.
        if (!keyword.equals(lastQuery)) {
            appliedKeyword = null;
            lastQuery = keyword;
        }

        suggestionPanel.setVisibility(View.GONE);

        resultPanel.setVisibility(View.VISIBLE);
        resultPanel.doSearch(keyword, false);

        // The keyboard is hidden after 100 ms rather than at once.
        ThreadUtils.postDelayed(this::hideKeyboardDelayed, 100L);
    }

    private void updateFilterVisibility(int position) {
        // Returning early skips the visibility update when the layout has no filter view.
        if (filterIcon == null) {
            return;
        }
        filterIcon.setVisibility(
                !CollectionUtils.isEmpty(results)
                        && !Framework.getConfig().isReview()
                        && position == resultPanel.getYTTabPosition()
                        ? View.VISIBLE : View.GONE);
    }

    /**
     * Search errors are passed on to the result panel.
     */
    public void notifySearchError() {
        resultPanel.onYTSearchError();
    }

    private void initViews() {
        searchInput = findViewById(ViewIds.search_input);
        clearIcon = findViewById(ViewIds.clear_button);
        filterIcon = findViewById(ViewIds.filter_button);
        suggestionPanel = findViewById(ViewIds.suggestion_panel);
        resultPanel = findViewById(ViewIds.result_panel);
        clearButton = findViewById(ViewIds.clear_button);
        filterButton = findViewById(ViewIds.filter_button);
        backButton = findViewById(ViewIds.back_button);

        clearButton.setOnClickListener(this::onClearClicked);
        filterButton.setOnClickListener(this::onFilterClicked);
        backButton.setOnClickListener(this::onBackClicked);
    }

}
