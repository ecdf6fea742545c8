/*
 * Searches artists by name and returns the one tapped to the caller in the "artistInfo" extra with
 * RESULT_OK. Each edit of the input goes to scheduleSearch, which clears the list for an empty
 * query or restarts a 500 ms timer on searchHandler. When the timer fires, performSearch reads
 * whatever the input holds then and sends it to CoverFetcher.searchArtists. A reply is shown only
 * if its query still matches the input, so slow replies to older text are dropped. finish is
 * overridden so every way out hides the keyboard and skips the exit animation.
 */
package com.galvalia.music.base.ui;

import api.CoverFetcher;

import app.ui.adapter.ArtistGridAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.galvalia.music.base.thirdapi.TApiListener;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.ArtistInfo;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;

import java.util.ArrayList;
import java.util.List;

import app.base.ToolbarBaseActivity;
import app.resources.LayoutIds;
import resources.ViewIds;
import app.resources.StringIds;

public class SearchArtistFromSpotifyActivity extends ToolbarBaseActivity {
    private EditText queryInput;
    private View clearIcon;
    private RecyclerViewForEmpty resultList;
    private View clearButton;
    private View closeButton;
    private ViewGroup progressContainer;
    private ArtistGridAdapter artistAdapter;

    /**
     * The message carries no text: the query is read from the input when the message runs, so the
     * text present 500 ms after the last change is what gets searched.
     */
    private Handler searchHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            performSearch(getQuery());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.searchArtist);
        initViews();
        queryInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while the input holds text.
                clearIcon.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                // Every change goes through the debounce, including clearing the text, which
                // empties the list at once.
                scheduleSearch(s.toString());
            }
        });
        queryInput.setOnEditorActionListener(this::onEditorAction);
        initResultList();

        ThreadUtils.runOnUiThread(this::focusInput);
    }

    private void initViews() {
        queryInput = findViewById(ViewIds.query_input);
        clearIcon = findViewById(ViewIds.clear_icon);
        resultList = findViewById(ViewIds.recycler_view);
        progressContainer = findViewById(ViewIds.progress_container);
        // clearButton and clearIcon refer to the same view, so the icon whose visibility follows
        // the text is also the one that clears it.
        clearButton = findViewById(ViewIds.clear_icon);
        closeButton = findViewById(ViewIds.close_btn);
        clearButton.setOnClickListener(this::onClearClick);
        closeButton.setOnClickListener(this::onCloseClick);
    }

    private void initResultList() {
        LinearLayoutManager resultLayoutManager = new LinearLayoutManager(getContext());
        resultLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        resultList.setLayoutManager(resultLayoutManager);
        artistAdapter = new ArtistGridAdapter(getContext(), new ArrayList<>());
        artistAdapter.setOnArtistClickListener(this::returnArtist);
        resultList.setAdapter(artistAdapter);
    }

    private void onClearClick(View v) {
        clearQuery();
    }

    private void onCloseClick(View v) {
        closeActivity();
    }

    private void returnArtist(ArtistInfo artistInfo) {
        Intent intent = new Intent();
        intent.putExtra("artistInfo", artistInfo);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(0, 0);
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Search, Go and Done keys also go through the 500 ms debounce instead of searching at
        // once; returning true consumes them, and any other action is left to default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_DONE) {
            scheduleSearch(getQuery());
            return true;
        }
        return false;
    }

    private void focusInput() {
        queryInput.requestFocus();
    }

    private void closeActivity() {
        finish();
    }

    @Override
    public void finish() {
        hideKeyboard();
        super.finish();
        // Called after super.finish so the closing transition is replaced with none.
        overridePendingTransition(0, 0);
    }

    private void hideKeyboard() {
        // Uses the input's window token, which is the window the soft keyboard was opened for;
        // with no input method service it does nothing.
        final InputMethodManager imm = (InputMethodManager) queryInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(queryInput.getWindowToken(), 0);
    }

    private void clearQuery() {
        queryInput.setText("");
    }

    public String getQuery() {
        Editable e = queryInput.getEditableText();
        // Returns an empty string when the input has no editable text, so callers never get null.
        return e == null ? "" : e.toString();
    }

    private void scheduleSearch(String query) {
        if (TextUtils.isEmpty(query)) {
            // A search already queued still fires after this, but performSearch then sees the
            // empty input and only clears the list again.
            hideProgress();
            artistAdapter.setArtists(new ArrayList<>());
        } else {
            // Debounce: the search runs 500 ms after the last change
            searchHandler.removeMessages(1000);
            searchHandler.sendEmptyMessageDelayed(1000, 500);
        }
    }

    private void performSearch(String query) {
        if (TextUtils.isEmpty(query)) {
            artistAdapter.setArtists(new ArrayList<>());
        } else {
            requestArtists(query);
        }
    }

    private void showProgress() {
        if(progressContainer != null) {
            progressContainer.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if(progressContainer != null) {
            progressContainer.setVisibility(View.GONE);
        }
    }

    private void showResults(List<ArtistInfo> resultArtists) {
        hideProgress();
        // On an empty result, the empty view already set on the list is reused, or a new one is
        // inflated; its title is rewritten with the current query every time, but the view is set
        // on the list only once.
        if (CollectionUtils.isEmpty(resultArtists)) {
            View emptyView = resultList.getEmptyView();
            if (emptyView == null) {
                emptyView = LayoutInflater.from(getContext()).inflate(LayoutIds.emptyArtists, null);
            }
            TextView titleView = emptyView.findViewById(ViewIds.title_view);
            titleView.setText(getString(StringIds.noResultsFormat, getQuery()));

            if (!resultList.hasSetEmptyView()) {
                resultList.setEmptyView(emptyView);
            }
        }
        // The adapter always gets the result list, so an empty result clears earlier results.
        artistAdapter.setArtists(resultArtists);
    }

    private void requestArtists(String query) {
        // The progress view stays visible until a reply arrives; a reply dropped as stale leaves
        // it showing until a later search ends.
        showProgress();

        CoverFetcher.searchArtists(query, new TApiListener<List<ArtistInfo>>() {
            @Override
            public void onSuccess(List<ArtistInfo> data) {
                ThreadUtils.runOnUiThread(() -> {
                    // A response for a query that is no longer in the input is dropped.
                    if (query.equals(getQuery())) {
                        showResults(data);
                    }
                });
            }

            @Override
            public void onError(String url, int statusCode, String error) {
                // A failed request only hides the progress view and keeps the current results.
                ThreadUtils.runOnUiThread(() -> hideProgress());
            }
        });
    }

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued search so performSearch does not run against a destroyed screen.
        searchHandler.removeMessages(1000);
    }
}
