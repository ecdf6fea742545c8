/*
 * Shows web search results with an editable search box on top, and switches between a suggestion
 * panel and a result panel. Typing shows suggestions and hides results, while doSearch does the
 * opposite, so at most one of the two panels is made visible by these handlers. A "keyword" extra,
 * from onCreate or a later onNewIntent, is written into the box and submitted unless it equals the
 * current text. Submitting runs the search, then records the query in history. getQuery serves the
 * SearchQueryHost interface, and showLoading and hideLoading toggle the loading view for callers
 * outside this class.
 */
package com.galvalia.app.youtube.search.ui;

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

import com.galvalia.app.youtube.search.ui.view.YTSearchSugPanel;
import com.galvalia.app.youtube.search.ui.view.YTWebSearchResultPanel;
import com.dalmelia.lib.uitls.ThreadUtils;

import guide.BaseGuideActivity;
import history.SearchHistoryStore;
import search.SearchQueryHost;
import p3.LayoutIds2;
import p3.ViewIds;
import app.youtube.list.SuggestionAdapter;

public class YTWebSearchResultActivity extends BaseGuideActivity implements SearchQueryHost {

    private EditText searchInput;
    private View clearButton;
    private YTSearchSugPanel sugPanel;
    private YTWebSearchResultPanel resultPanel;
    private View backButton;
    private String currentQuery;
    private View loadingView;

    /**
     * Must run after setContentView. onCreate passes the intent extras to resultPanel right after
     * this method, so the panel is bound by then.
     */
    private void initViews() {
        searchInput = findViewById(ViewIds.k);
        clearButton = findViewById(ViewIds.g);
        sugPanel = findViewById(ViewIds.q);
        resultPanel = findViewById(ViewIds.p);
        loadingView = findViewById(ViewIds.v);
        backButton = findViewById(ViewIds.b);

        initEvent();
    }

    private void initEvent() {
        clearButton.setOnClickListener(this::onClearClick);
        backButton.setOnClickListener(this::onBackClick);
    }

    private void submitQuery() {
        String query = getQuery();
        // An empty query, or one equal to the "url" extra, closes this screen without searching or
        // recording history.
        if (TextUtils.isEmpty(query) || query.equals(getIntent().getStringExtra("url"))) {
            finish();
            return;
        }

        doSearch(query);
        SearchHistoryStore.add(this, query);
    }

    private void hideKeyboard() {
        InputMethodManager imm;
        Context context = searchInput.getContext();
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    @Override
    protected boolean isFitsSystemWindows() {
        return false;
    }

    @Override
    public void finish() {
        hideKeyboard();
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds2.e);
        initViews();
        resultPanel.setExtra(getIntent().getExtras());

        searchInput.setImeOptions(EditorInfo.IME_ACTION_GO);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable es) {
                // Any edit hides the results and shows suggestions, even when text is set in code,
                // as applyKeyword does.
                clearButton.setVisibility(es.length() > 0 ? View.VISIBLE : View.GONE);
                sugPanel.search(es.length() == 0 ? "" : es.toString());
                sugPanel.setVisibility(View.VISIBLE);
                resultPanel.setVisibility(View.GONE);
            }
        });
        searchInput.setOnEditorActionListener(this::onEditorAction);
        searchInput.setOnClickListener(this::showSugPanel);

        sugPanel.setOnActionListener(new SuggestionAdapter.SuggestionListener() {
            @Override
            public void onSuggestionTap(String suggestion) {
                searchInput.setText(suggestion);
                searchInput.setSelection(suggestion.length());
            }

            @Override
            public void onSuggestionFill(String suggestion) {
                searchInput.setText(suggestion);
                searchInput.setSelection(suggestion.length());

                submitQuery();
            }
        });

        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleIntent(intent);
    }

    /**
     * Skips a repeated keyword. If "cats" is already in the box and another intent brings "cats",
     * nothing is searched again.
     */
    private void handleIntent(Intent intent) {
        String keyword = intent.getStringExtra("keyword");
        if (!TextUtils.isEmpty(keyword) && !keyword.equals(getQuery())) {
            ThreadUtils.post(() -> applyKeyword(keyword));
        }
    }

    private void onClearClick(View view) {
        clearInput();
    }

    private void onBackClick(View view) {
        closePage();
    }

    /**
     * setText must come before submitQuery, because submitQuery reads the box. The text watcher
     * first switches to suggestions, and then doSearch switches back to results.
     */
    private void applyKeyword(String keyword) {
        searchInput.setText(keyword);
        submitQuery();
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_DONE) {
            submitQuery();
            return true;
        }
        return false;
    }

    private void showSugPanel(View view) {
        sugPanel.setVisibility(View.VISIBLE);
        resultPanel.setVisibility(View.GONE);
    }

    private void closePage() {
        finish();
    }

    @Override
    public String getQuery() {
        Editable editable = searchInput.getEditableText();
        return editable == null ? "" : editable.toString();
    }

    private void clearInput() {
        searchInput.setText("");
    }

    private void doSearch(String query) {
        // Only stores the latest query; the value itself is not read anywhere else in this class.
        if (!query.equals(currentQuery)) {
            currentQuery = query;
        }

        sugPanel.setVisibility(View.GONE);
        resultPanel.setVisibility(View.VISIBLE);

        resultPanel.doSearch(query, false);
        // The keyboard is hidden after a 100 ms delay rather than at once.
        ThreadUtils.postDelayed(() -> hideKeyboard(), 100L);
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While the result panel is not on screen (for example, while suggestions are shown), a
        // single back-key release closes the page. Repeats, key-downs and every other key go to
        // the default dispatch.
        if (!resultPanel.isShown() && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }
}
