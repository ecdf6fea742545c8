/*
 * Searches for songs that match a query typed by the user and lets them pick one, which is
 * returned to the caller as the "musicItemInfo" extra with RESULT_OK. The screen needs a Metadata
 * extra; its query fills the input, and that starts the first search. Every text edit or IME
 * search action is debounced through a main-thread Handler, so only the last change within 500 ms
 * runs a search. Results arrive through a listener callback and are posted to the UI thread, where
 * the adapter is refreshed and an empty view shows the query that returned nothing.
 */
package com.galvalia.music.base.ui;

import app.base.ToolbarBaseActivity;
import app.resources.LayoutIds;
import app.resources.StringIds;
import resources.ViewIds;
import adapter.SearchResultAdapter;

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

import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.music.base.lyrics.Metadata;
import com.galvalia.music.base.util.MusicApiHelper;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.NetUtil;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;
import toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MusicInfoSearchActivity extends ToolbarBaseActivity {

    private EditText queryInput;
    private View closeButton; // 取消关闭
    private View clearButton; // 清除编辑框的内容
    private View clearIcon;   // 清除图标
    private View confirmButton; // 确定当前选择
    private TextView confirmText; // 确定文本
    private ViewGroup loadingContainer;
    private SearchResultAdapter resultAdapter;
    private RecyclerViewForEmpty resultList;

    /**
     * The message carries no query. The search uses the input's text at the moment it fires, so a
     * delayed message always searches the latest text.
     */
    private Handler searchHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            triggerSearch(getQuery());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_music_info_search);

        Metadata metadata = (Metadata) getIntent().getSerializableExtra("metaData");
        // Without a Metadata extra the screen closes before any view is bound.
        if (metadata == null) {
            finish();
            return;
        }

        bindViews();

        queryInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is visible only while the input holds text.
                clearIcon.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                scheduleSearch(s.toString());
            }
        });
        queryInput.setOnEditorActionListener(this::onEditorAction);

        final String query = metadata.getQuery();
        if (!TextUtils.isEmpty(query)) {
            // Setting the text fires afterTextChanged, which schedules the first search 500 ms
            // later.
            ThreadUtils.runOnUiThread(() -> {
                setQueryText(query);
            });
        }

        setupResultList();
    }

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the pending message keeps a debounced search from firing after the screen is
        // destroyed.
        searchHandler.removeMessages(1000);
    }

    @Override
    public void finish() {
        // The keyboard is hidden before super.finish(), while the input still has a window token.
        hideKeyboard();
        super.finish();
        overridePendingTransition(0, 0);
    }

    private void bindViews() {
        queryInput = findViewById(ViewIds.edit_query);
        clearIcon = findViewById(ViewIds.clear_img);
        loadingContainer = findViewById(ViewIds.loading_container);
        // confirmText and confirmButton refer to the same view, so the click listener and the
        // enabled state apply to one widget.
        confirmText = findViewById(ViewIds.action_btn);
        resultList = findViewById(ViewIds.recycler_view);
        confirmButton = findViewById(ViewIds.action_btn);
        clearButton = findViewById(ViewIds.clear_img);
        closeButton = findViewById(ViewIds.close_img);

        confirmButton.setOnClickListener(this::onConfirmClick);
        clearButton.setOnClickListener(this::onClearClick);
        closeButton.setOnClickListener(this::onCloseClick);
    }

    private void hideKeyboard() {
        if (queryInput == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) queryInput.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null == inputMethodManager) {
            return;
        }

        inputMethodManager.hideSoftInputFromWindow(queryInput.getWindowToken(), 0);
    }

    private void setupResultList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        resultList.setLayoutManager(layoutManager);
        resultAdapter = new SearchResultAdapter(getContext(), new ArrayList<>());
        resultList.setAdapter(resultAdapter);
        resultAdapter.setOnItemSelectedListener(this::onItemSelected);
    }

    private void onConfirmClick(View view) {
        confirmSelection();
    }

    private void onClearClick(View view) {
        clearQuery();
    }

    private void onCloseClick(View view) {
        closeSearch();
    }

    private void onItemSelected(MusicItemInfo itemInfo) {
        // Selecting an item enables the confirm button and sets its label.
        confirmText.setEnabled(true);
        confirmText.setText(StringIds.confirm_text);
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Search, Go and Done all trigger the same debounced search; any other action returns
        // false.
        if (actionId != EditorInfo.IME_ACTION_SEARCH
                && actionId != EditorInfo.IME_ACTION_GO
                && actionId != EditorInfo.IME_ACTION_DONE
        ) {
            return false; // let the system handle it.
        } else {
            scheduleSearch(getQuery());
            return true; // consume the event
        }
    }

    private void setQueryText(String query) {
        queryInput.setText(query);
        // The cursor is placed after the last character so typing continues at the end.
        queryInput.setSelection(query.length());
    }

    private void searchMusic(String query) {
        // An empty query makes no request and leaves the current results as they are.
        if (TextUtils.isEmpty(query)) {
            return;
        }

        showLoading();
        MusicApiHelper.searchSongs(query, new YTReqListener() {
            @Override
            public void onSuccess(Object data) {
                // The listener's data is cast to a raw List without checking the element type.
                List songs = (List) data;
                ThreadUtils.runOnUiThread(() -> showResults(songs));
            }

            @Override
            public void onError(String url, int code, String msg) {
                ThreadUtils.runOnUiThread(() -> {
                    // On error the list is cleared so the empty view appears; the network toast is
                    // shown only when no network is available.
                    showResults(new ArrayList());
                    if (!NetUtil.isNetworkAvailable(getContext())) {
                        ToastUtils.makeText(Framework.getContext(), StringIds.network_unavailable).show();
                    }
                });
            }
        });
    }

    private void confirmSelection() {
        // With nothing selected a hint toast is shown and the screen stays open.
        MusicItemInfo itemInfo = resultAdapter.getSelectedItem();
        if (itemInfo != null) {
            Intent intent = new Intent();
            intent.putExtra("musicItemInfo", itemInfo);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            ToastUtils.makeText(Framework.getContext(), StringIds.select_song_tips).show();
        }
    }

    private void closeSearch() {
        finish();
    }

    private void clearQuery() {
        queryInput.setText("");
    }

    private void showResults(List songs) {
        // An existing empty view is reused, and its text is rewritten on each empty result so it
        // shows the current query.
        if (CollectionUtils.isEmpty(songs)) {
            View emptyView = resultList.getEmptyView();
            if (emptyView == null) {
                emptyView = LayoutInflater.from(getContext()).inflate(LayoutIds.view_empty_search, null);
            }

            TextView emptyQuery = emptyView.findViewById(ViewIds.query_text);
            emptyQuery.setText(getString(StringIds.empty_search, getQuery()));
            if (!resultList.hasSetEmptyView()) {
                resultList.setEmptyView(emptyView);
            }
        }

        // The adapter is updated even when the list is empty, so older results are replaced.
        resultAdapter.setItems(songs);
        hideLoading();
    }

    private void scheduleSearch(String query) {
        // An empty query schedules nothing and leaves any pending message in place.
        if (TextUtils.isEmpty(query)) {
            return;
        }

        // Each call replaces the pending message. For example, typing "a", "ab" and "abc" within
        // 500 ms gives one search for "abc", 500 ms after the last keystroke.
        searchHandler.removeMessages(1000);
        searchHandler.sendEmptyMessageDelayed(1000, 500);
    }

    private void triggerSearch(String query) {
        searchMusic(query);
    }

    public void showLoading() {
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.GONE);
        }
    }

    public String getQuery() {
        Editable editable = queryInput.getEditableText();
        // A null Editable gives an empty string, which searchMusic and scheduleSearch then ignore.
        return editable == null ? "" : editable.toString();
    }

}
