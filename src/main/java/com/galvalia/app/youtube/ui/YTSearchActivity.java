/*
 * Search entry screen: the text box feeds a suggestion panel, and a submitted query opens either
 * the app's browser or a search result screen. A query is submitted by the keyboard action, by
 * tapping a suggestion, or at once when the intent carries "keyword" together with "searchNow".
 * submitSearch closes the screen for an empty query or one equal to the intent's "url" extra.
 * Otherwise openUrlOrSearch records the query in the search history and routes it. One-time tips
 * depend on SharePreferenceManager guide flags and the app config, and finish hides the keyboard
 * and drops the exit animation on every close.
 */
package com.galvalia.app.youtube.ui;

import app.resids.StringRes;
import app.resids.LayoutIds2;
import app.resids.ViewIds;
import guide.BaseGuideActivity;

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
import history.SearchHistoryStore;
import prefs.PreferenceStore;
import api.ApiUrls;
import app.youtube.list.SuggestionAdapter;

public class YTSearchActivity extends BaseGuideActivity {
    private EditText searchInput;
    private View clearButton;
    private View browseButton;
    private TooltipView tipView;
    private YTSearchSugPanel suggestionPanel;

    private View tipAnchor;
    private View clearAnchor;
    private View browseAnchor;
    private View backButton;

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activitySearch);

        bindViews();
        // IME_ACTION_GO gives the keyboard a go key, which onEditorAction treats as submit.
        searchInput.setImeOptions(EditorInfo.IME_ACTION_GO);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                browseButton.setVisibility(s.length() == 0 ? View.VISIBLE : View.GONE);
                suggestionPanel.search(s.length() == 0 ? "" : s.toString());
                suggestionPanel.setVisibility(View.VISIBLE);
                dismissTip();
            }
        });

        searchInput.setOnEditorActionListener(this::onEditorAction);
        searchInput.setOnClickListener(this::onInputClick);

        // A passed keyword is filled in and selected, and fillKeyword may submit it at once.
        String keyword = getIntent().getStringExtra("keyword");
        ThreadUtils.runOnUiThread(() -> fillKeyword(keyword));

        suggestionPanel.setOnActionListener(new SuggestionAdapter.SuggestionListener() {
            @Override
            public void onSuggestionFill(String sug) {
                searchInput.setText(sug);
                searchInput.setSelection(sug.length());
            }

            @Override
            public void onSuggestionTap(String sug) {
                searchInput.setText(sug);
                searchInput.setSelection(sug.length());
                submitSearch();
            }
        });

        // Without browse support, the hint speaks only of search and the browse button is hidden.
        if (!Framework.getConfig().supportBrowse()) {
            searchInput.setHint(StringRes.searchHint);
            browseButton.setVisibility(View.GONE);
        }

        // The browse tip shows until it is dismissed, except in review mode. Its label switches to
        // the alternative name when StringHelper asks for it.
        if (!Framework.getConfig().isReview() && SharePreferenceManager.showGuide("key_browse_tip", true)) {
            tipView.setVisibility(View.VISIBLE);
            String text = getString(StringRes.browseTipName);
            if (StringHelper.useAlternativeName(this)) {
                text = getString(StringRes.browseTipNameAlternative);
            }
            tipView.setText(getString(StringRes.browseTip, text));
        }

        // When both tips apply, this block runs last, so its hint and tip text replace the browse
        // tip's.
        if (SharePreferenceManager.showGuide("key_show_yt_search_tip", true) && Framework.getConfig().isYTBDownloadSupport()) {
            searchInput.setHint(getString(StringRes.ytSearchHint, ApiUrls.getSiteName()));
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(getString(StringRes.ytSearchTip, ApiUrls.getSiteName()));
        }
    }

    private void bindViews() {
        searchInput = findViewById(ViewIds.searchInput);
        clearButton = findViewById(ViewIds.clearBtn);
        browseButton = findViewById(ViewIds.browseBtn);
        tipView = findViewById(ViewIds.tipView);
        suggestionPanel = findViewById(ViewIds.sugPanel);

        tipAnchor = findViewById(ViewIds.tipView);
        clearAnchor = findViewById(ViewIds.clearBtn);
        browseAnchor = findViewById(ViewIds.browseBtn);
        backButton = findViewById(ViewIds.backBtn);

        tipAnchor.setOnClickListener(this::onTipClick);
        clearAnchor.setOnClickListener(this::onClearClick);
        browseAnchor.setOnClickListener(this::onBrowseClick);
        backButton.setOnClickListener(this::onBackClick);
    }

    private void dismissTip() {
        // Only a tip actually on screen counts as seen; hiding a tip that was never shown leaves
        // the flag set, so it appears next time.
        if (tipView.isShown()) {
            SharePreferenceManager.markGuide("key_browse_tip", false);
        }
        tipView.setVisibility(View.GONE);
    }

    private void submitSearch() {
        String url = getQuery();
        // Submitting nothing, or the same address the screen was opened with, just closes the
        // screen.
        if (TextUtils.isEmpty(url) || url.equals(getIntent().getStringExtra("url"))) {
            finish();
        } else {
            openUrlOrSearch(url);
        }
    }

    private void openUrlOrSearch(String url) {
        // Sensitive queries are not recorded while incognito is on
        if (Framework.getSiteManager() == null || (!Framework.getSiteManager().isSex(url) || !isIncognitoEnabled())) {
            // History is kept when there is no site manager, when isSex does not flag the query,
            // or when incognito is off.
            SearchHistoryStore.add(this, url);
        }

        // Only web-like input goes to the browser, and only when browse is supported; everything
        // else becomes a keyword search.
        if (DownloadUtils.isWebUrl(url) && Framework.getConfig().supportBrowse()) {
            url = url.replaceAll(" ", "");
            if (!(url.startsWith("http") || url.startsWith("www")) && !url.matches(".*\\..*\\..*")) {
                url = "www." + url;
            }

            Intent intent = new Intent();
            intent.setAction(BaseConstants.getBrowserAction());
            intent.putExtra("url", url);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // setPackage limits the implicit browser action to this app's own activities.
            intent.setPackage(getPackageName());
            ThreadUtils.startActivitySafely(this, intent);
            finish();
        } else {
            // CLEAR_TOP brings an existing result screen in the task to the front, clearing
            // anything above it, instead of stacking another one.
            Intent intent = new Intent(getContext(), YTSearchResultActivity.class);
            intent.putExtra("keyword", url);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without the input service there is no keyboard to hide.
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    private static boolean isIncognitoEnabled() {
        // Incognito counts as on unless the preference has been turned off.
        return PreferenceStore.getBoolean("key_sex_incognito", true);
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Search, go and done all submit, since keyboards may report any of them; other actions
        // fall through to default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_DONE) {
            submitSearch();
            return true;
        }

        return false;
    }

    private void onInputClick(View view) {
        // Tapping the box brings back a hidden suggestion panel.
        suggestionPanel.setVisibility(View.VISIBLE);
    }

    private void onTipClick(View view) {
        dismissTip();
    }

    private void onClearClick(View view) {
        clearInput();
    }

    private void onBrowseClick(View view) {
        openBookmarks();
    }

    private void onBackClick(View view) {
        closeActivity();
    }

    private String getQuery() {
        // A null editable reads as an empty query, which submitSearch treats as a close.
        Editable editable = searchInput.getEditableText();
        return editable == null ? "" : editable.toString();
    }

    private void fillKeyword(String keyword) {
        // The keyword is fully selected so typing replaces it. setText also fires the text
        // watcher, which refreshes the suggestions.
        searchInput.requestFocus();

        if(!TextUtils.isEmpty(keyword)){
            searchInput.setText(keyword);
            searchInput.setSelection(0,searchInput.getText().length());

            // searchNow submits the keyword at once, so the screen forwards straight to the
            // browser or results.
            if(getIntent().getBooleanExtra("searchNow",false)){
                submitSearch();
            }
        }
    }

    private void closeActivity() {
        finish();
    }

    private void openBookmarks() {
        Intent intent = new Intent();
        // The implicit bookmark and history action is limited to this app's package, and the
        // search screen closes after starting it.
        intent.setAction("com.torlabex.browser.ui.action.BookmarkHistory");
        intent.setPackage(getPackageName());
        ThreadUtils.startActivitySafely(YTSearchActivity.this, intent);
        finish();
    }

    private void clearInput() {
        searchInput.setText("");
    }

    @Override
    public void finish() {
        // The keyboard is hidden while the input's window token is still valid, and the zero
        // transition removes the close animation. Every exit from this screen passes through here,
        // including closes after starting another screen.
        hideKeyboard();
        super.finish();
        overridePendingTransition(0, 0);
    }
}
