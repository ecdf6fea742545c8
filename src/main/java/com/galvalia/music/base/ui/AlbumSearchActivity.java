/*
 * Lets the user search albums by keyword and pick one, returning it to the caller with RESULT_OK
 * under the "albumInfo" extra. Typing schedules a debounced search through searchHandler, while
 * the keyboard's search, go or done action runs one at once. performSearch shows the loading view
 * and hands loadAlbums to TaskExecutor, where fetchAlbums waits on the API callback. The list then
 * goes back through ThreadUtils.runOnUiThread to showResults, but only if the box still holds the
 * same keyword. Tapping an album enables the confirm label, and confirmSelection reads the
 * adapter's selection.
 */
package com.galvalia.music.base.ui;

import app.ui.adapter.AlbumAdapter2;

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

import app.base.ToolbarBaseActivity;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import toast.ToastUtils;

import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.music.base.util.MusicApiHelper;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.AlbumInfo;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.NetUtil;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AlbumSearchActivity extends ToolbarBaseActivity {
    /**
     * What identifies the debounced search message, so delaySearch and finish can remove a pending
     * one before it fires.
     */
    private static final int MSG_SEARCH = 1000;
    private EditText searchEdit;
    private View clearIcon;
    private RecyclerViewForEmpty resultList;
    private ViewGroup loadingLayout;
    private TextView confirmLabel;

    private View confirmButton;
    private View clearButton;
    private View closeButton;
    private AlbumAdapter2 resultAdapter;

    /**
     * Runs on the main looper, so the text box is read on the UI thread. The message carries no
     * keyword; the handler reads the current query when it fires, which is the text 500 ms after
     * the last edit.
     */
    private Handler searchHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            performSearch(getQuery());
        }
    };

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    @Override
    public void finish() {
        hideKeyboard();
        // Drops a pending search so it cannot start a fetch after the page closes.
        searchHandler.removeMessages(MSG_SEARCH);
        super.finish();
        // Zero animation ids turn off the exit transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityAlbumSearch);
        initViews();
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearIcon.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                // Every edit goes through the debounce, including the prefill from setText below
                // and clearQuery.
                delaySearch(s.toString());
            }
        });
        setupRecyclerView();
        searchEdit.setOnEditorActionListener(this::onEditorAction);

        // The watcher is already attached, so a "keyword" extra fires it and is searched after the
        // 500 ms delay, not at once.
        String keyword = getIntent().getStringExtra("keyword");
        if (!TextUtils.isEmpty(keyword)) {
            searchEdit.setText(keyword);
        }
    }

    private void initViews() {
        searchEdit = findViewById(ViewIds.searchInput);
        clearIcon = findViewById(ViewIds.clearButton);
        resultList = findViewById(ViewIds.recyclerView);
        loadingLayout = findViewById(ViewIds.loadingView);
        confirmLabel = findViewById(ViewIds.confirmButton);
        confirmButton = findViewById(ViewIds.confirmButton);
        clearButton = findViewById(ViewIds.clearButton);
        closeButton = findViewById(ViewIds.closeButton);
        confirmButton.setOnClickListener(this::onConfirmClick);
        clearButton.setOnClickListener(this::onClearClick);
        closeButton.setOnClickListener(this::onCloseClick);
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        resultList.setLayoutManager(layoutManager);
        // The adapter starts empty; performSearch and showResults replace its list through
        // setAlbums.
        resultAdapter = new AlbumAdapter2(getContext(), new ArrayList<>());
        resultList.setAdapter(resultAdapter);
        // The tapped item is not stored here; the adapter tracks the selection and
        // confirmSelection asks for it through getSelectedAlbum.
        resultAdapter.setOnAlbumClickListener(item -> onAlbumSelected((AlbumInfo) item));
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_DONE) {
            // Skips the debounce; returning true consumes the action, and other action ids return
            // false for default handling.
            performSearch(getQuery());
            return true;
        }
        return false;
    }

    private void onConfirmClick(View v) {
        confirmSelection();
    }

    private void onClearClick(View v) {
        clearQuery();
    }

    private void onCloseClick(View v) {
        exitPage();
    }

    private void onAlbumSelected(AlbumInfo item) {
        confirmLabel.setEnabled(true);
        confirmLabel.setText(StringIds.confirmText);
    }

    private void confirmSelection() {
        AlbumInfo selectedAlbum = resultAdapter.getSelectedAlbum();
        // With nothing selected, only a hint toast appears and the page stays open.
        if (selectedAlbum == null) {
            ToastUtils.makeText(Framework.getContext(), StringIds.selectAlbumHint).show();
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("albumInfo", selectedAlbum);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void exitPage() {
        finish();
    }

    private void clearQuery() {
        searchEdit.setText("");
    }

    public String getQuery() {
        Editable text = searchEdit.getEditableText();
        // Never returns null, so loadAlbums can call equals against it directly.
        return text == null ? "" : text.toString();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    private void performSearch(String keyword) {
        // An empty query clears the list and hides loading without any request.
        if (TextUtils.isEmpty(keyword)) {
            hideLoading();
            resultAdapter.setAlbums(new ArrayList<>());
            return;
        }

        showLoading();

        // fetchAlbums blocks for up to 10 seconds, so the work runs through TaskExecutor and not
        // on the UI thread.
        TaskExecutor.execute(() -> loadAlbums(keyword), true);
    }

    // Debounces typing: the search runs 500 ms after the last change.
    private void delaySearch(String keyword) {
        // An empty keyword schedules nothing. A search still pending is dropped and the list is
        // cleared at once.
        if (TextUtils.isEmpty(keyword)) {
            searchHandler.removeMessages(MSG_SEARCH);
            performSearch(keyword);
            return;
        }

        // Removing first restarts the timer. Typing "a", "ab", "abc" less than 500 ms apart leaves
        // one message, which searches "abc".
        searchHandler.removeMessages(MSG_SEARCH);
        searchHandler.sendEmptyMessageDelayed(MSG_SEARCH, 500);
    }

    private void showLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    private void loadAlbums(String keyword) {
        List albumInfoList = fetchAlbums(keyword);
        ThreadUtils.runOnUiThread(() -> {
            // Results for a keyword the user has since changed are dropped; the newer search
            // updates the view instead.
            if (keyword.equals(getQuery())) {
                showResults(albumInfoList);
            }
        });
    }

    private void showResults(List albumInfoList) {
        // The posted callback can arrive after the activity is gone.
        if (!ThreadUtils.isActivityAlive(getContext())) {
            return;
        }

        if (resultList == null) {
            return;
        }

        hideLoading();
        // For an empty or null result, the empty view's text is set to the no-result message with
        // the current query. The view is attached to the list only the first time and is reused
        // afterwards.
        if (CollectionUtils.isEmpty(albumInfoList)) {
            View emptyView = resultList.getEmptyView();
            if (emptyView == null) {
                emptyView = LayoutInflater.from(getContext()).inflate(LayoutIds.emptyView, null);
            }

            TextView textView = emptyView.findViewById(ViewIds.emptyText);
            textView.setText(getString(StringIds.noSearchResult, getQuery()));
            if (!resultList.hasSetEmptyView()) {
                resultList.setEmptyView(emptyView);
            }
        }

        // Runs for empty results too, so the previous albums are cleared.
        resultAdapter.setAlbums(albumInfoList);
    }

    // Runs on a worker thread; waits up to 10 seconds for the search result.
    private List fetchAlbums(String keyword) {
        // Written by the callback thread and read after the wait, hence the lock on both sides.
        List albumInfoList = new ArrayList();
        CountDownLatch latch = new CountDownLatch(1);
        MusicApiHelper.searchAlbums(keyword, new YTReqListener<List>() {
            @Override
            public void onSuccess(List list) {
                synchronized (albumInfoList) {
                    albumInfoList.addAll(list);
                }
                latch.countDown();
            }

            @Override
            public void onError(String requestId, int errorCode, String errorMessage) {
                // Errors release the wait at once and leave the list empty; the network toast
                // appears only when the device is offline.
                latch.countDown();
                if (!NetUtil.isNetworkAvailable(getContext())) {
                    ThreadUtils.runOnUiThread(() -> showNetworkError());
                }
            }

            private void showNetworkError() {
                ToastUtils.makeText(Framework.getContext(), StringIds.networkError).show();
            }
        });
        try {
            // On timeout or interrupt, the copy below takes whatever the list holds then; a later
            // onSuccess adds to a list nobody reads.
            latch.await(10, TimeUnit.SECONDS);
        } catch (Exception ignored) {
        }
        synchronized (albumInfoList) {
            // Returns a copy, so the caller's list is not the one the callback writes to.
            return new ArrayList(albumInfoList);
        }
    }
}
