/*
 * Searches the local music database for items to add to a target playlist, and records the user's
 * checks in that playlist's PlayListItemsCache. Every text change goes through onQueryChanged. An
 * empty query loads up to 20 recently updated items; otherwise a debounced message is posted to
 * searchHandler. The handler calls startSearch, which queries on a background task and posts the
 * results to the main thread. onCreate needs a "targetPlaylistInfo" extra and finishes at once
 * without it.
 */
package com.torlabex.music.ui;

import app.ui.adapter.MusicSelectAdapter;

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

import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.db.PlayListInfo;
import com.torlabex.music.util.PlayListItemsCache;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;

import java.util.ArrayList;
import java.util.List;

import app.base.ToolbarBaseActivity;
import app.resources.LayoutIds;
import resources.ViewIds;
import app.resources.StringIds;

public class AddMediaSearchActivity extends ToolbarBaseActivity {
    /**
     * Delay in milliseconds between the last text change and the search it triggers.
     */
    private static final int SEARCH_MEDIA_DELAY = 500;

    private EditText searchEditText;
    private View clearIcon;
    private RecyclerViewForEmpty resultList;
    private View clearTextButton;
    private View backButton;

    private MusicSelectAdapter adapter;
    /**
     * Value of the media_type column used to filter both queries. It is 2 unless the "mediaType"
     * extra overrides it, and it is also passed to the adapter as its download mode.
     */
    private int mediaType = 2;
    private PlayListInfo playlistInfo;

    /**
     * Runs on the main looper. Each message it handles searches for the text current at delivery
     * time, not the text that was present when the message was posted.
     */
    private Handler searchHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            startSearch(getQuery());
        }
    };

    private void initViews() {
        searchEditText = findViewById(ViewIds.searchInput);
        clearIcon = findViewById(ViewIds.clearButton);
        resultList = findViewById(ViewIds.resultList);
        clearTextButton = findViewById(ViewIds.clearButton);
        backButton = findViewById(ViewIds.backButton);
        clearTextButton.setOnClickListener(this::onClearClick);
        backButton.setOnClickListener(this::onBackClick);
    }

    /**
     * Builds a case-insensitive substring match over title, track and singer, limited to the
     * current media type. For keyword "It's" with media type 2, the clause becomes (lower(title)
     * like '%it''s%' OR lower(track) like '%it''s%' OR lower(singer) like '%it''s%') AND
     * media_type=2. It runs on the background task started by startSearch.
     */
    private List querySongs(String keyword) {
        // quotes are doubled so the keyword stays inside the SQL string literal
        String escaped = keyword.toLowerCase().replace("'", "''");
        String where = "";
        where += ("lower(title) like '%" + escaped + "%' OR ");
        where += ("lower(track) like '%" + escaped + "%' OR ");
        where += ("lower(singer) like '%" + escaped + "%'");

        where = String.format("(%s) AND media_type=%s", where, mediaType);
        return MusicDbHelper.getMusicItems(this, where, null);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) searchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // If the input method service is unavailable, this returns and leaves the keyboard as it
        // is.
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    private void initList() {
        // The cache is fetched once, so both adapter lambdas read and write the same instance.
        PlayListItemsCache cache = PlayListItemsCache.getInstance(playlistInfo);

        adapter = new MusicSelectAdapter(getContext(), new ArrayList<>());
        adapter.setDownloadMode(mediaType);
        adapter.setAltCheckStyle(true);
        adapter.setCheckChangeListener(((selected, item) -> {
            toggleSelection(cache, selected, item);
        }));
        adapter.setSelectionChecker(item -> {
            return isItemSelected(cache, item);
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        resultList.setLayoutManager(layoutManager);
        resultList.setAdapter(adapter);
    }

    private void onClearClick(View view) {
        clearQuery();
    }

    private void onBackClick(View view) {
        closeSearch();
    }

    private static void toggleSelection(PlayListItemsCache cache, boolean selected, MusicItemInfo item) {
        if (selected) {
            cache.addItem(item);
        } else {
            cache.removeItem(item);
        }
    }

    private static boolean isItemSelected(PlayListItemsCache cache, MusicItemInfo item) {
        return cache.containsItem(item);
    }

    /**
     * Runs on the main thread. With no results, the empty view's tip is rewritten to include the
     * current query, and the empty view is attached to the list only the first time. The adapter
     * receives the items in every case, including an empty list.
     */
    private void showSearchResults(List items) {
        if (resultList == null) {
            return;
        }
        if (CollectionUtils.isEmpty(items)) {
            View emptyView = resultList.getEmptyView();
            if (emptyView == null) {
                // Inflated without a parent, and only when the list has no empty view yet.
                emptyView = LayoutInflater.from(getContext()).inflate(LayoutIds.emptySearchView, null);
            }
            TextView tvTip = emptyView.findViewById(ViewIds.emptyTip);
            tvTip.setText(getString(StringIds.noSearchResult, getQuery()));
            if (!resultList.hasSetEmptyView()) {
                resultList.setEmptyView(emptyView);
            }
        }

        adapter.setItems(items);
    }

    private void searchSongs(String keyword) {
        List items = querySongs(keyword);
        ThreadUtils.runOnUiThread(() -> showSearchResults(items));
    }

    private void showRecentResults(List items) {
        adapter.setItems(items);
    }

    /**
     * Runs on a background task and takes the 20 items with the newest update_time. An empty
     * result returns without touching the adapter, so the list keeps whatever it was showing.
     */
    private void loadRecentSongs() {
        String where = String.format("update_time>0 AND media_type=%s", mediaType);
        List items = MusicDbHelper.queryMusicItemsSorted(Framework.getContext(), where, null, "update_time DESC LIMIT 20");
        if (CollectionUtils.isEmpty(items)) {
            return;
        }

        ThreadUtils.runOnUiThread(() -> showRecentResults(items));
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Search, Go and Done are consumed and send the current text through onQueryChanged, which
        // still applies the 500 ms delay. Any other action returns false and gets default
        // handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
            onQueryChanged(getQuery());
            return true;
        }
        return false;
    }

    private void startSearch(String keyword) {
        TaskExecutor.execute(() -> searchSongs(keyword), true);
    }

    private void loadRecentSongsAsync() {
        TaskExecutor.execute(this::loadRecentSongs);
    }

    private void closeSearch() {
        finish();
    }

    private void clearQuery() {
        searchEditText.setText("");
    }

    /**
     * Any pending search is dropped. Empty text loads recent items at once; otherwise a new search
     * is scheduled, so only the last change within 500 ms runs a query.
     */
    private void onQueryChanged(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            searchHandler.removeMessages(1000);
            loadRecentSongsAsync();
        } else {
            // debounce typing before running the query
            searchHandler.removeMessages(1000);
            searchHandler.sendEmptyMessageDelayed(1000, SEARCH_MEDIA_DELAY);
        }
    }

    @Override
    public void finish() {
        // The keyboard is hidden before super.finish, while the edit text's window token is still
        // available.
        hideKeyboard();
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Never returns null: a missing editable gives the empty string.
     */
    public String getQuery() {
        Editable editable = searchEditText.getEditableText();
        return editable == null ? "" : editable.toString();
    }

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.addMediaSearch);
        initViews();

        // Without a target playlist there is no cache to record checks in. The screen therefore
        // closes before any listener or adapter is set up.
        playlistInfo = (PlayListInfo) getIntent().getSerializableExtra("targetPlaylistInfo");
        if (playlistInfo == null) {
            finish();
            return;
        }

        mediaType = getIntent().getIntExtra("mediaType", 2);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon is visible only while the box holds text.
                clearIcon.setVisibility(editable.length() > 0 ? View.VISIBLE : View.GONE);
                onQueryChanged(editable.toString());
            }
        });
        searchEditText.setOnEditorActionListener(this::onEditorAction);

        initList();

        // The text watcher is already attached at this point. Pre-filling a "keyword" therefore
        // fires afterTextChanged, which schedules the first search through the debounce.
        String query = getIntent().getStringExtra("keyword");
        if (!TextUtils.isEmpty(query)) {
            searchEditText.setText(query);
        }

        // Recent items are loaded even when a keyword was supplied above.
        loadRecentSongsAsync();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending messages stops a delayed search from running after the activity is
        // destroyed.
        searchHandler.removeMessages(1000);
        if (adapter != null) {
            adapter.onDetachedFromRecyclerView(resultList);
        }
    }
}
