/*
 * Searches the music database, or a list handed over through ObjectCache, and plays the tapped
 * result. Typing is debounced: onQueryChanged schedules message 1000 on searchHandler for 500 ms
 * later, and the handler searches the text current at that moment on a worker, with results shown
 * on the UI thread. An empty query shows the 20 most recently updated items instead. Labels from
 * R.array.filter_options act as preset filters picked through ChoiceDialog. Preset 3 returns the
 * same-size duplicates that loadDuplicates computes in the background when the screen opens.
 */
package com.galvalia.music.base.ui;

import adapter.SearchResultAdapter;

import app.dialog2.ChoiceDialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.ToolbarBaseActivity;
import resources.R;

import com.galvalia.music.base.util.MusicPlayHelper;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ObjectCache;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LibMediaSearchActivity extends ToolbarBaseActivity {

    private EditText searchInput;
    private View clearIcon;
    private RecyclerViewForEmpty resultList;
    private SearchResultAdapter resultAdapter;
    private List<MusicItemInfo> searchSource;

    private View filterButton;
    private View clearButton;
    private View backButton;
    private List<MusicItemInfo> duplicateSongs = new ArrayList<>();

    /**
     * Debounce timer. Each edit removes the pending message before posting a new one, so only the
     * last edit within 500 ms triggers a search.
     */
    private Handler searchHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            startSearch(getQuery());
        }
    };

    private void initViews() {
        searchInput = findViewById(R.id.search_input);
        // clearIcon and clearButton are found by the same id, so they are one view: the icon whose
        // visibility afterTextChanged sets is also the button that clears the text.
        clearIcon = findViewById(R.id.clear_btn);
        resultList = findViewById(R.id.recycler_view);
        filterButton = findViewById(R.id.filter_btn);
        clearButton = findViewById(R.id.clear_btn);
        backButton = findViewById(R.id.back_btn);

        filterButton.setOnClickListener(this::onFilterClick);
        clearButton.setOnClickListener(this::onClearClick);
        backButton.setOnClickListener(this::onBackClick);
    }

    /**
     * Maps a preset position to a WHERE clause; any position other than 0, 1 or 2 yields null.
     */
    private String getPresetFilterQuery(int idx) {
        String selection = null;
        switch (idx) {
            case 0:
                selection = "play_count>0";
                break;
            case 1:
                selection = "play_count<=0";
                break;
            case 2:
                selection = "size>20971520";
                break;
        }
        return selection;
    }

    /**
     * A preset label becomes its fixed clause. Any other text is matched case-insensitively as a
     * substring of title, track or singer. For example, it's becomes lower(title) like '%it''s%'
     * OR lower(track) like '%it''s%' OR lower(singer) like '%it''s%'.
     */
    private String buildSelection(String query) {
        String selection;
        int idx = findFilterIndex(query);
        if (idx != -1) {
            selection = getPresetFilterQuery(idx);
        } else {
            // quotes are doubled so the keyword stays inside the SQL string literal
            String keyword = query.toLowerCase().replace("'", "''");
            selection = "lower(title) like '%" + keyword + "%' OR ";
            selection += "lower(track) like '%" + keyword + "%' OR ";
            selection += "lower(singer) like '%" + keyword + "%'";
        }
        return selection;
    }

    private List<MusicItemInfo> queryMedia(String query) {
        // When the screen was opened with a source list, the database is not queried at all and
        // preset labels are matched as plain text.
        if (!CollectionUtils.isEmpty(searchSource)) {
            return filterInMemory(query);
        }

        String sortOrder = "media_type";
        // Preset 2 sorts the largest files first. Otherwise media type 2 orders rows by media_type
        // descending, and any other media type orders them ascending.
        if (findFilterIndex(query) == 2) {
            sortOrder = "size DESC";
        } else if (getMediaType() == 2) {
            sortOrder = "media_type DESC";
        }
        // Preset 3 has no SQL clause. It returns the list from loadDuplicates, which stays empty
        // until that background job has finished.
        if (findFilterIndex(query) == 3) {
            return duplicateSongs;
        }

        return MusicDbHelper.queryMusicItemsSorted(this, buildSelection(query), null, sortOrder);
    }

    private List<MusicItemInfo> filterInMemory(String query) {
        List<MusicItemInfo> list = new ArrayList<>();
        for (MusicItemInfo item : searchSource) {
            // Case-insensitive substring match on track or artist; an empty query keeps every
            // item.
            if (item.getTrack().toLowerCase().contains(query.toLowerCase())
                    || item.getArtist().toLowerCase().contains(query.toLowerCase())) {
                list.add(item);
            }
        }
        return list;
    }

    private int getMediaType() {
        // Defaults to 2 when the launcher passes no mediaType.
        return getIntent().getIntExtra("mediaType", 2);
    }

    public void finish() {
        // The keyboard is hidden before the window goes away, and the zero transitions turn off
        // the closing animation.
        hideKeyboard();
        super.finish();
        overridePendingTransition(0, 0);
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }

        inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    private void initAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        resultList.setLayoutManager(layoutManager);

        resultAdapter = new SearchResultAdapter(getContext(), searchSource);
        resultList.setAdapter(resultAdapter);
        resultAdapter.setMediaType(getMediaType());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_media_search);
        initViews();

        // Removed from the cache so it is used once. An absent or empty list is replaced with a
        // new empty list, so the adapter and filterInMemory get a non-null list.
        searchSource = (List<MusicItemInfo>) ObjectCache.removeCachedObject("searchSource");
        if (CollectionUtils.isEmpty(searchSource)) {
            searchSource = new ArrayList<>();
        }

        String hint = getIntent().getStringExtra("hint");
        if (!TextUtils.isEmpty(hint)) {
            searchInput.setHint(hint);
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
                // The clear icon shows only for typed text; it stays hidden for an empty field or
                // a preset label.
                clearIcon.setVisibility(s.length() > 0 && findFilterIndex(s.toString()) == -1
                        ? View.VISIBLE : View.GONE);
                onQueryChanged(s.toString());
            }
        });
        searchInput.setOnEditorActionListener(this::onEditorAction);

        initAdapter();
        resultAdapter.setOnItemClickListener((pos, item) -> onItemSelected(pos, item));

        String query = getIntent().getStringExtra("keyword");
        if (!TextUtils.isEmpty(query)) {
            // setText fires afterTextChanged, so a keyword extra starts the usual debounced
            // search.
            searchInput.setText(query);
        }
        searchInput.requestFocus();

        // With no source list, recent items fill the screen until a search runs.
        if (CollectionUtils.isEmpty(searchSource)) {
            loadRecentAsync();
        }
        loadDuplicatesAsync();
    }

    /**
     * Compares exactly and case-sensitively with the option labels. The position found is what
     * getPresetFilterQuery and queryMedia switch on, and -1 means free text.
     */
    private int findFilterIndex(String query) {
        int idx = -1;
        String[] filterOptions = getResources().getStringArray(R.array.filter_options);
        for (int i = 0; i < filterOptions.length; i++) {
            if (filterOptions[i].equals(query)) {
                idx = i;
                break;
            }
        }
        return idx;
    }

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    private void onClearClick(View view) {
        clearText();
    }

    private void onBackClick(View view) {
        closeScreen();
    }

    private void onFilterClick(View view) {
        showFilterDialog();
    }

    private void showResults(List<MusicItemInfo> list) {
        if (resultList == null) {
            return;
        }
        // The empty view is inflated and attached once; later empty results only refresh its text
        // with the current query.
        if (CollectionUtils.isEmpty(list)) {
            View emptyView = resultList.getEmptyView();
            if (emptyView == null) {
                emptyView = LayoutInflater.from(getContext()).inflate(R.layout.empty_search_view, null);
            }
            ((TextView) emptyView.findViewById(R.id.text1)).setText(getString(R.string.no_search_result, getQuery()));
            if (!resultList.hasSetEmptyView()) {
                resultList.setEmptyView(emptyView);
            }
        }

        resultAdapter.setResults(list);
    }

    private void searchInBackground(String query) {
        List<MusicItemInfo> list = queryMedia(query);
        ThreadUtils.runOnUiThread(() -> showResults(list));
    }

    public String getQuery() {
        Editable text = searchInput.getEditableText();
        return text == null ? "" : text.toString();
    }

    private void showRecentResults(List<MusicItemInfo> list) {
        resultAdapter.setResults(list);
    }

    /**
     * Media type 0 selects rows with media_type 0; every other value selects media_type 2. An
     * empty result leaves the list as it was.
     */
    private void loadRecentInBackground() {
        String selection;
        if (getMediaType() == 0) {
            selection = "update_time>" + 0 +
                    " AND " + "media_type" + "=" + 0;
        } else {
            selection = "update_time>" + 0 +
                    " AND " + "media_type" + "=" + 2;
        }

        // The LIMIT is appended to the sort order, so at most 20 rows come back, newest
        // update_time first.
        final List<MusicItemInfo> recentList = MusicDbHelper.queryMusicItemsSorted(Framework.getContext(), selection, null, "update_time DESC LIMIT 20");
        if (!CollectionUtils.isEmpty(recentList)) {
            ThreadUtils.runOnUiThread(() -> showRecentResults(recentList));
        }
    }

    private boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Done, search and go all take the same debounced path as typing; other actions are
        // returned unhandled.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO) {
            onQueryChanged(getQuery());
            return true;
        }
        return false;
    }

    private void onItemSelected(int position, MusicItemInfo item) {
        MusicPlayHelper.playSingle(this, item);
        finish();
    }

    private void hideKeyboardDelayed() {
        hideKeyboard();
    }

    private void onSortSelected(Pair<String, ?> sort) {
        // Searches the preset label directly because onQueryChanged ignores preset labels. The
        // label appears only as the hint, and the typed text is left unchanged.
        searchInput.setHint(sort.first);
        startSearch(sort.first);
        ThreadUtils.postDelayed(this::hideKeyboardDelayed, 100);
    }

    private void loadDuplicates() {
        List<MusicItemInfo> list = MusicDbHelper.queryMusicItemsSorted(Framework.getContext(),
                "file_path is not null AND size>0", null, "media_type");
        if (CollectionUtils.isEmpty(list)) {
            return;
        }

        // Groups files by byte size, keeping the first-seen order from the media_type sort. Every
        // size shared by two or more items puts all of those items in the result: sizes 5, 7, 5
        // give both size-5 items.
        Map<Long, List<MusicItemInfo>> itemSizeMap = new LinkedHashMap<>();
        for (MusicItemInfo item : list) {
            if (item.size == 0) {
                continue;
            }

            List<MusicItemInfo> songs = itemSizeMap.get(item.size);
            if (CollectionUtils.isEmpty(songs)) {
                songs = new ArrayList<>();
                itemSizeMap.put(item.size, songs);
            }
            songs.add(item);
        }

        List<MusicItemInfo> duplicates = new ArrayList<>();
        for (Long size : itemSizeMap.keySet()) {
            List<MusicItemInfo> songs = itemSizeMap.get(size);
            if (!CollectionUtils.isEmpty(songs) && songs.size() > 1) {
                duplicates.addAll(songs);
            }
        }
        // Replaced in one assignment rather than filled in place.
        duplicateSongs = duplicates;
    }

    private void startSearch(String query) {
        TaskExecutor.execute(() -> searchInBackground(query), true);
    }

    private void closeScreen() {
        finish();
    }

    private void clearText() {
        searchInput.setText("");
    }

    private void showFilterDialog() {
        ChoiceDialog dialog = new ChoiceDialog(this);
        dialog.setListener(mapItem -> onSortSelected(mapItem));
        dialog.show();
    }

    private void onQueryChanged(String query) {
        // Clearing the text cancels any pending search and shows recent items again.
        if (TextUtils.isEmpty(query)) {
            searchHandler.removeMessages(1000);
            loadRecentAsync();
        } else {
            searchInput.setHint(R.string.search_hint);
            if (findFilterIndex(query) != -1) {
                // preset filter names are not searched as text
                return;
            }
            searchHandler.removeMessages(1000);
            searchHandler.sendEmptyMessageDelayed(1000, 500);
        }
    }

    private void loadRecentAsync() {
        TaskExecutor.execute(this::loadRecentInBackground);
    }

    private void loadDuplicatesAsync() {
        TaskExecutor.execute(this::loadDuplicates, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending debounced search so it cannot run after the screen is destroyed.
        searchHandler.removeMessages(1000);
        resultAdapter.onDetachedFromRecyclerView(resultList);
    }
}
