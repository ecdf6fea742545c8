/*
 * Runs a debounced artist search and returns the picked artist to the caller. Each edit of the
 * input goes through scheduleSearch and searchHandler, then search, which records latestQuery and
 * starts loadArtistsInBackground on a TaskExecutor thread. There, fetchArtists blocks on a latch
 * until MusicApiHelper answers or 10 seconds pass. Results go back to the UI thread and are shown
 * only if their query still equals latestQuery. Clicking an artist enables the done button, and
 * confirming finishes with RESULT_OK and the selection in the "artistInfo" extra.
 */
package com.galvalia.music.base.ui;

import app.base.ToolbarBaseActivity;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import toast.ToastUtils;
import app.ui.adapter.ArtistAdapter3;

import android.app.Activity;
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
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.music.base.util.MusicApiHelper;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.ArtistInfo;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.NetUtil;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ArtistSearchActivity extends ToolbarBaseActivity {
    private EditText searchInput;
    private View clearIcon;
    private RecyclerViewForEmpty resultList;
    private ViewGroup loadingView;
    private TextView confirmText;
    private View confirmButton;
    private View clearButton;
    private View backButton;
    private ArtistAdapter3 resultAdapter;
    /**
     * Query of the most recent search; results for any other query are dropped when they arrive.
     */
    private String latestQuery;
    /**
     * Any message searches the text the input holds when it fires, not the text it held when the
     * message was posted.
     */
    private Handler searchHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            search(getQuery());
        }
    };

    private void initViews() {
        searchInput = findViewById(ViewIds.search_input);
        clearIcon = findViewById(ViewIds.clear_btn);
        resultList = findViewById(ViewIds.recycler_view);
        loadingView = findViewById(ViewIds.loading_view);
        // confirmText and confirmButton are both looked up from done_btn, so they refer to the
        // same view.
        confirmText = findViewById(ViewIds.done_btn);
        confirmButton = findViewById(ViewIds.done_btn);
        clearButton = findViewById(ViewIds.clear_btn);
        backButton = findViewById(ViewIds.back_btn);

        confirmButton.setOnClickListener(this::onConfirmClick);
        clearButton.setOnClickListener(this::onClearClick);
        backButton.setOnClickListener(this::onBackClick);
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    private void setupResultList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        resultList.setLayoutManager(layoutManager);
        resultAdapter = new ArtistAdapter3(getContext(), new ArrayList<>());
        resultList.setAdapter(resultAdapter);
        // Any artist click enables the done button and sets its label; confirmSelection still
        // reads the selection from the adapter.
        resultAdapter.setOnArtistClickListener(this::enableConfirm);
    }

    private void onConfirmClick(View view) {
        confirmSelection();
    }

    private void onClearClick(View view) {
        clearQuery();
    }

    private void onBackClick(View view) {
        cancelAndClose();
    }

    private void enableConfirm(ArtistInfo artistInfo) {
        confirmText.setEnabled(true);
        confirmText.setText(StringIds.done);
    }

    /**
     * Hides the spinner and hands the list to the adapter. An empty or null list first fills the
     * empty view with the search_no_result text for the current input, inflating that view only if
     * the list has none.
     */
    private void showResults(List artists) {
        if (resultList == null) {
            return;
        }
        hideLoading();
        if (CollectionUtils.isEmpty(artists)) {
            View emptyView = resultList.getEmptyView();
            if (emptyView == null) {
                emptyView = LayoutInflater.from(getContext()).inflate(LayoutIds.layout_search_empty, null);
            }
            ((TextView) emptyView.findViewById(ViewIds.empty_text))
                    .setText(getString(StringIds.search_no_result, getQuery()));
            // The empty view is attached once; later empty results only update its text.
            if (!resultList.hasSetEmptyView()) {
                resultList.setEmptyView(emptyView);
            }
        }
        resultAdapter.setArtists(artists);
    }

    private void loadArtistsInBackground(String query) {
        // Runs on the executor thread and blocks for up to 10 seconds inside fetchArtists.
        List artists = fetchArtists(query);
        ThreadUtils.runOnUiThread(() -> {
            // Drops stale results. For example, if "ab" is searched and then "abc", the "ab"
            // results arrive after latestQuery became "abc" and are discarded.
            if (query.equals(latestQuery)) {
                showResults(artists);
            }
        });
    }

    /**
     * The keyboard's search, go and done actions search right away without the debounce; returning
     * true consumes the action.
     */
    private boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_DONE) {
            search(getQuery());
            return true;
        }
        return false;
    }

    private void search(String query) {
        // latestQuery is set before the empty check, so clearing the input also voids results
        // still loading for an older query.
        latestQuery = query;
        if (TextUtils.isEmpty(query)) {
            resultAdapter.setArtists(new ArrayList<>());
            hideLoading();
            return;
        }
        showLoading();
        // The network call must stay off the UI thread because fetchArtists waits on a latch.
        TaskExecutor.execute(() -> loadArtistsInBackground(query), true);
    }

    private void confirmSelection() {
        ArtistInfo selectedArtist = resultAdapter.getSelectedArtist();
        // With nothing selected, a warning toast is shown and the screen stays open.
        if (selectedArtist == null) {
            ToastUtils.warning(Framework.getContext(), StringIds.select_artist_tip).show();
            return;
        }
        Intent data = new Intent();
        data.putExtra("artistInfo", selectedArtist);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void cancelAndClose() {
        finish();
    }

    private void clearQuery() {
        searchInput.setText("");
    }

    /**
     * Restarts a 500 ms debounce. Each change removes pending message 1000 and reposts it, so a
     * search fires only once typing pauses. Empty text drops a pending search and clears the list
     * at once.
     */
    private void scheduleSearch(String query) {
        if (TextUtils.isEmpty(query)) {
            searchHandler.removeMessages(1000);
            search(query);
            return;
        }
        searchHandler.removeMessages(1000);
        searchHandler.sendEmptyMessageDelayed(1000, 500);
    }

    /**
     * Turns the callback API into a blocking call. The latch starts at 1 and is released by either
     * success or error. After at most 10 seconds the method returns a copy of whatever was
     * collected, which is empty on error or timeout. The lock on result guards the copy against a
     * success callback that arrives late on another thread.
     */
    private List fetchArtists(String query) {
        List result = new ArrayList();
        CountDownLatch latch = new CountDownLatch(1);
        MusicApiHelper.searchArtists(query, new YTReqListener() {
            @Override
            public void onSuccess(Object response) {
                addResults((List) response);
            }

            public void addResults(List results) {
                synchronized (result) {
                    result.addAll(results);
                }
                latch.countDown();
            }

            @Override
            public void onError(String message, int code, String errorDetail) {
                latch.countDown();
                // The network-error toast is shown only when the device reports no connection;
                // other errors just yield an empty list.
                if (!NetUtil.isNetworkAvailable(getContext())) {
                    ThreadUtils.runOnUiThread(() -> showErrorToast());
                }
            }

            private void showErrorToast() {
                ToastUtils.warning(Framework.getContext(), StringIds.network_error).show();
            }
        });
        // Wait at most 10 seconds for the search result
        try {
            // A timeout or interruption is not reported; the method falls through with the results
            // gathered so far.
            latch.await(10, TimeUnit.SECONDS);
        } catch (Exception e) {
        }
        synchronized (result) {
            return new ArrayList(result);
        }
    }

    private void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    public String getQuery() {
        // A null editable is treated as an empty query.
        Editable editable = searchInput.getEditableText();
        return editable == null ? "" : editable.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_artist_search);
        initViews();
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
                // Every edit, including setText from the keyword extra or clearQuery, passes
                // through the debounce.
                scheduleSearch(s.toString());
            }
        });
        // The adapter must exist before any search runs, since search and showResults use it.
        setupResultList();
        searchInput.setOnEditorActionListener(this::onEditorAction);
        String keyword = getIntent().getStringExtra("keyword");
        if (!TextUtils.isEmpty(keyword)) {
            // Setting the keyword triggers the watcher, so a search for it starts 500 ms after the
            // screen opens.
            searchInput.setText(keyword);
        }

    }

    @Override
    public void finish() {
        hideKeyboard();
        // Drops a pending debounced search so none starts after the screen is closing.
        searchHandler.removeMessages(1000);
        super.finish();
        // Passing 0 for both animations closes the screen with no transition.
        overridePendingTransition(0, 0);
    }
}
