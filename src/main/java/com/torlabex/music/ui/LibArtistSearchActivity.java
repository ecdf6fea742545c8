/*
 * Filters an artist list, received in the "data" extra, by a case-insensitive substring of the
 * typed query and shows the matches in a RecyclerViewForEmpty. Text changes go through
 * scheduleSearch, which debounces them with searchHandler. When the delayed message fires,
 * performSearch reads the current text, filters on TaskExecutor and returns the result through
 * ThreadUtils.runOnUiThread to showResults. An empty query skips the delay and restores the full
 * list at once. The screen closes immediately if the extra is missing or empty.
 */
package com.torlabex.music.ui;

import android.content.Context;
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
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.ArtistInfo;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;

import java.util.ArrayList;
import java.util.List;

import app.ui.adapter.ArtistAdapter2;
import app.base.ToolbarBaseActivity;
import res.AppIds;
import res.AppLayouts;
import res.AppStrings;

public class LibArtistSearchActivity extends ToolbarBaseActivity {
    private EditText searchInput;
    private View clearIcon;
    private RecyclerViewForEmpty resultList;
    private List artists;
    private ArtistAdapter2 adapter;

    private View clearButton;
    private View backButton;

    // Runs the filter once typing has paused.
    private Handler searchHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Reads the text when the message fires, not when it was queued, so the search always
            // uses the latest input.
            performSearch(getQuery());
        }
    };

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppLayouts.libArtistSearch);

        bindViews();
        artists = (List) getIntent().getSerializableExtra("data");
        // A null or empty list finishes the screen and returns before any listener or adapter is
        // set up.
        if (CollectionUtils.isEmpty(artists)) {
            finish();
            return;
        }

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while the field holds text.
                clearIcon.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                scheduleSearch(s.toString());
            }
        });

        searchInput.setOnEditorActionListener(this::onEditorAction);
        setupList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending search so that handleMessage cannot run filtering after the activity is
        // destroyed.
        searchHandler.removeMessages(1000);
    }

    @Override
    public void finish() {
        // The keyboard is hidden first, while searchInput still has a window token;
        // overridePendingTransition(0, 0) then turns off the exit animation.
        hideKeyboard();
        super.finish();
        overridePendingTransition(0, 0);
    }

    private void bindViews() {
        searchInput = findViewById(AppIds.searchInput);
        clearIcon = findViewById(AppIds.clearIcon);
        resultList = findViewById(AppIds.recyclerView);
        // This is the same view as clearIcon, so the icon that appears and disappears with the
        // text is also the control that empties the field.
        clearButton = findViewById(AppIds.clearIcon);
        backButton = findViewById(AppIds.backButton);

        clearButton.setOnClickListener(this::onClearClicked);
        backButton.setOnClickListener(this::onBackClicked);
    }

    private void setupList() {
        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        lm.setOrientation(RecyclerView.VERTICAL);
        resultList.setLayoutManager(lm);
        // Starts with the full list, which is exactly what an empty query shows.
        adapter = new ArtistAdapter2(getContext(), artists);
        resultList.setAdapter(adapter);
    }

    private void scheduleSearch(String query) {
        // Empty text restores the full list synchronously, with no delay.
        if (TextUtils.isEmpty(query)) {
            adapter.setArtists(artists);
            return;
        }

        // Replacing message 1000 means only the last change within 500 ms triggers a search.
        // Example: keys typed at 0 ms and 200 ms first queue a search for 500 ms, then move it to
        // 700 ms, so only one search runs.
        searchHandler.removeMessages(1000);
        searchHandler.sendEmptyMessageDelayed(1000, 500L);
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_GO) {
            // IME actions still wait the 500 ms delay. Returning true consumes the action, while
            // any other action returns false and gets default handling.
            scheduleSearch(getQuery());
            return true;
        }
        return false;
    }

    private void performSearch(String query) {
        // Checked again because a message queued for non-empty text can fire after the field has
        // been cleared; the empty branch of scheduleSearch does not remove that message.
        if (TextUtils.isEmpty(query)) {
            adapter.setArtists(artists);
            return;
        }
        TaskExecutor.execute(() -> filterInBackground(query), true);
    }

    private void filterInBackground(String query) {
        List filtered = filterArtists(query);
        ThreadUtils.runOnUiThread(() -> showResults(filtered));
    }

    private List filterArtists(String query) {
        List filtered = new ArrayList();
        // Each element must be an ArtistInfo. Matches keep their order from the input list.
        for (ArtistInfo artist : (List<ArtistInfo>) artists) {
            if (matchesQuery(query, artist.name)) {
                filtered.add(artist);
            }
        }
        return filtered;
    }

    private void showResults(List filtered) {
        if (resultList == null) {
            return;
        }

        if (CollectionUtils.isEmpty(filtered)) {
            // Reuses the empty view already attached to the list and inflates one only the first
            // time. Its text is refreshed with the current query on every empty result, while
            // setEmptyView is called only once.
            View emptyView = resultList.getEmptyView();
            if (emptyView == null) {
                emptyView = LayoutInflater.from(getContext()).inflate(AppLayouts.artistSearchEmpty, null);
            }

            TextView emptyText = emptyView.findViewById(AppIds.emptyText);
            emptyText.setText(getString(AppStrings.noResultsFormat, getQuery()));
            if (!resultList.hasSetEmptyView()) {
                resultList.setEmptyView(emptyView);
            }
        }
        adapter.setArtists(filtered);
    }

    private boolean matchesQuery(String query, String value) {
        // Both sides are lowercased with the default locale, so the query "bea" matches "The
        // Beatles".
        return value.toLowerCase().contains(query.toLowerCase());
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    private void onClearClicked(View v) {
        clearQuery();
    }

    private void onBackClicked(View v) {
        closeScreen();
    }

    private void closeScreen() {
        finish();
    }

    private void clearQuery() {
        searchInput.setText("");
    }

    public String getQuery() {
        Editable editable = searchInput.getEditableText();
        // Returns "" instead of null so callers can pass the result directly to TextUtils.isEmpty
        // and getString.
        if (editable == null) {
            return "";
        }
        return editable.toString();
    }
}
