/*
 * Serves as the search entry screen, where the user types a query or picks a suggestion and is
 * routed onward. On submit, an empty query, or one equal to the "url" extra, just closes the
 * screen. A web-like query goes to the in-app browser action with a normalized "url" extra when
 * browsing is supported. Anything else goes to YTWebSearchResultActivity as "keyword". Both routes
 * forward this activity's intent extras and then finish, and finish always hides the keyboard
 * first. onCreate also shows a one-time tooltip controlled by two guide preference keys.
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
import com.torlabex.download.engine.util.DownloadUtils;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.StringHelper;
import com.dalmelia.lib.uitls.SharePreferenceManager;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.tooltipview.TooltipView;

import api.ApiUrls;
import guide.BaseGuideActivity;
import history.SearchHistoryStore;
import prefs.PreferenceStore;
import p3.LayoutIds2;
import searchres.StringIds;
import p3.ViewIds;
import app.youtube.list.SuggestionAdapter;

public class YTWebSearchActivity extends BaseGuideActivity {

    private EditText searchInput;
    private View clearInputView;
    private View historyOpenView;
    private View cancelView;
    private View clearButton;
    private View historyButton;
    private YTSearchSugPanel searchSugPanel;
    private TooltipView tooltipView;
    private View tooltipDismissView;

    /**
     * Needs setContentView to have run first. The tooltip view doubles as its own dismiss target,
     * and the clear and history buttons are bound twice under different field names.
     */
    private void initViews() {
        searchInput = findViewById(ViewIds.k);
        clearButton = findViewById(ViewIds.g);
        historyButton = findViewById(ViewIds.c);
        tooltipView = findViewById(ViewIds.r);
        searchSugPanel = findViewById(ViewIds.q);

        tooltipDismissView = findViewById(ViewIds.r);
        clearInputView = findViewById(ViewIds.g);
        historyOpenView = findViewById(ViewIds.c);
        cancelView = findViewById(ViewIds.b);

        initEvent();
    }

    private void initEvent() {
        tooltipDismissView.setOnClickListener(this::onTooltipClick);
        clearInputView.setOnClickListener(this::onClearClick);
        historyOpenView.setOnClickListener(this::onHistoryClick);
        cancelView.setOnClickListener(this::onCancelClick);
    }

    /**
     * The "key_browse_tip" guide flag is written only when the tooltip was actually on screen. The
     * view is hidden either way.
     */
    private void hideTooltip() {
        if (tooltipView.isShown()) {
            SharePreferenceManager.markGuide("key_browse_tip", false);
        }
        tooltipView.setVisibility(View.GONE);
    }

    private void submitQuery() {
        String query = getQuery();
        // For example, if this screen was opened with "url" set to the current page and the user
        // submits that same text, it simply closes instead of reopening it.
        if (TextUtils.isEmpty(query) || query.equals(getIntent().getStringExtra("url"))) {
            finish();
            return;
        }

        openSearchResult(query);
    }

    private void openSearchResult(String query) {
        // History is skipped only when all three hold: a site manager exists, it flags the query
        // through isSex, and incognito is on. If any one is false, the query is recorded.
        if (Framework.getSiteManager() == null || !Framework.getSiteManager().isSex(query) || !isIncognitoEnabled()) {
            SearchHistoryStore.add(this, query);
        }

        boolean isWebUrl = DownloadUtils.isWebUrl(query);
        if (isWebUrl && Framework.getConfig().supportBrowse()) {
            String url = query.replaceAll(" ", "");
            if (!url.startsWith("http") && !url.startsWith("www") && !url.matches(".*\\..*\\..*")) {
                url = "www." + url;
            }
            Intent intent = new Intent();
            intent.setAction(BaseConstants.getBrowserAction());
            intent.putExtras(getIntent());
            intent.putExtra("url", url);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Limiting the action intent to this app's own package keeps the browser route inside
            // the app.
            intent.setPackage(getPackageName());
            ThreadUtils.startActivitySafely(this, intent);
            finish();
        } else {
            Intent intent = new Intent(getContext(), YTWebSearchResultActivity.class);
            intent.putExtras(getIntent());
            intent.putExtra("keyword", query);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds2.i);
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
            public void afterTextChanged(Editable es) {
                // The clear button and the history button are never shown together: clear appears
                // only when there is text, and history only when the field is empty. Every edit
                // also refreshes the suggestions and hides the tooltip.
                clearButton.setVisibility(es.length() > 0 ? View.VISIBLE : View.GONE);
                historyButton.setVisibility(es.length() == 0 ? View.VISIBLE : View.GONE);
                searchSugPanel.search(es.length() == 0 ? "" : es.toString());
                searchSugPanel.setVisibility(View.VISIBLE);
                hideTooltip();
            }
        });
        searchInput.setOnEditorActionListener(this::onEditorAction);
        searchInput.setOnClickListener(this::onSearchBoxClick);

        String keyword = getIntent().getStringExtra("keyword");
        // The keyword is applied through ThreadUtils.post rather than inline in onCreate.
        ThreadUtils.post(() -> prefillKeyword(keyword));

        // search
        searchSugPanel.setOnActionListener(new SuggestionAdapter.SuggestionListener() {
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

        // If both guide conditions hold, this block runs first and the YouTube block below
        // overwrites the tooltip text, so only the site-name message shows.
        if (SharePreferenceManager.showGuide("key_browse_tip", true)) {
            tooltipView.setVisibility(View.VISIBLE);
            String browseName = getString(StringIds.d);
            if (StringHelper.useAlternativeName(this)) {
                browseName = getString(StringIds.e);
            }

            tooltipView.setText(getString(StringIds.f, browseName));
        }

        // YTB guide
        if (SharePreferenceManager.showGuide("key_show_yt_search_tip", true)
                && Framework.getConfig().isYTBDownloadSupport()) {
            searchInput.setHint(getString(StringIds.j, ApiUrls.getSiteName()));
            tooltipView.setVisibility(View.VISIBLE);
            tooltipView.setText(getString(StringIds.m, ApiUrls.getSiteName()));
        }
    }

    private void onTooltipClick(View view) {
        hideTooltip();
    }

    private void onClearClick(View view) {
        clearInput();
    }

    private void onHistoryClick(View view) {
        openBookmarks();
    }

    private void onCancelClick(View view) {
        closeActivity();
    }

    /**
     * GO, SEARCH and DONE all submit, and returning true consumes them. Other actions return false
     * so the default handling still applies.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_DONE) {
            submitQuery();
            return true;
        }
        return false;
    }

    private void onSearchBoxClick(View view) {
        searchSugPanel.setVisibility(View.VISIBLE);
    }

    private String getQuery() {
        Editable editable = searchInput.getEditableText();
        return editable == null ? "" : editable.toString();
    }

    /**
     * The whole prefilled keyword is selected so that typing replaces it. The query is submitted
     * at once only when the "searchNow" extra is true.
     */
    private void prefillKeyword(String keyword) {
        searchInput.requestFocus();
        if (!TextUtils.isEmpty(keyword)) {
            searchInput.setText(keyword);
            searchInput.setSelection(0, searchInput.getText().length());

            boolean searchNow = getIntent().getBooleanExtra("searchNow", false);
            if (searchNow) {
                submitQuery();
            }
        }
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Opens the bookmark/history screen through an action intent limited to this package, then
     * closes the search screen.
     */
    private void openBookmarks() {
        Intent historyIntent = new Intent();
        historyIntent.setAction("com.torlabex.browser.ui.action.BookmarkHistory");
        historyIntent.setPackage(getPackageName());
        ThreadUtils.startActivitySafely(this, historyIntent);
        finish();
    }

    private void clearInput() {
        searchInput.setText("");
    }

    /**
     * Incognito counts as on unless the preference has been set to false.
     */
    private static boolean isIncognitoEnabled() {
        return PreferenceStore.getBoolean("key_sex_incognito", true);
    }
}
