/*
 * Lets the user pick a cover image for the track passed in as the "musicItemInfo" extra, either
 * from online search results or from a local photo. Text in the search box is searched one second
 * after the last request, through a main-thread Handler. Each search queries two song APIs on a
 * background task and merges their artwork URLs. The grid then shows the results, and the blank
 * first slot leads to the local photo picker. Choosing either kind of image updates the poster
 * through MusicUtils.updatePoster and closes the screen.
 */
package com.galvalia.music.base.ui;

import api.CoverFetcher;

import app.ui.adapter.CoverPickerAdapter;

import dialog.LoadingDialog;

import android.Manifest;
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
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;

import app.base.ToolbarBaseActivity;
import resources.Ids;
import resources.Layouts;

import com.galvalia.music.base.thirdapi.TApiListener;
import com.galvalia.music.base.thirdapi.apple.AppleApi;
import com.galvalia.music.base.util.MusicUtils;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.model.TSongInfo;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.GridSpacingItemDecoration;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;
import com.dalmelia.lib.widget.VGridLayoutManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import permission.PermissionCallbackAdapter;
import permission.PermissionUtils;

public class CoverSelectActivity extends ToolbarBaseActivity {
    /**
     * What identifies the single pending delayed search, so a new request can cancel the one still
     * waiting.
     */
    private static final int MESSAGE_SEARCH_COVER = 1000;

    private CoverPickerAdapter coverAdapter;
    private EditText searchInput;
    private RecyclerViewForEmpty resultList;
    private View clearIcon;
    private MusicItemInfo musicItemInfo;
    private View clearButton;
    private View cancelButton;

    /**
     * Reads the query again when the message fires rather than taking it from the request, so the
     * search uses whatever the box holds one second after the last scheduling.
     */
    private Handler searchHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            search(getQuery());
        }
    };

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activity_cover_select);

        initViews();

        // Without a track there is nothing to update, so the screen closes at once; initViews has
        // already run, so the views exist either way.
        musicItemInfo = (MusicItemInfo) getIntent().getSerializableExtra("musicItemInfo");
        if (musicItemInfo == null) {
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
                // Shows the clear icon only while there is text; this also fires for the setText
                // call further down in onCreate.
                clearIcon.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        searchInput.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));

        // Runs after musicItemInfo is read because the adapter is handed that track.
        initRecyclerView();

        // An explicit "keyword" extra wins, otherwise the track's own query text seeds the search,
        // so the first search starts without user input.
        String keyword = getIntent().getStringExtra("keyword");
        if (TextUtils.isEmpty(keyword)) {
            keyword = musicItemInfo.getQuery();
        }
        searchInput.setText(keyword);

        scheduleSearch(getQuery());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops a search still waiting in the Handler so it cannot start a dialog and a network
        // task after the activity is gone.
        searchHandler.removeMessages(MESSAGE_SEARCH_COVER);
    }

    /**
     * Hides the soft keyboard before the window goes away, and passes 0, 0 to
     * overridePendingTransition so the close has no transition animation.
     */
    public void finish() {
        hideKeyboard();
        super.finish();
        overridePendingTransition(0, 0);
    }

    public String getQuery() {
        Editable text = searchInput.getEditableText();
        // Returns "" instead of null when the field has no editable text, so callers can pass the
        // result straight to TextUtils.isEmpty.
        return null == text ? "" : text.toString();
    }

    private void initViews() {
        searchInput = findViewById(Ids.search_input);
        clearIcon = findViewById(Ids.clear_button);
        resultList = findViewById(Ids.recycler_view);
        clearButton = findViewById(Ids.clear_button);
        cancelButton = findViewById(Ids.cancel_button);

        clearButton.setOnClickListener(v -> onClearClicked(v));
        cancelButton.setOnClickListener(v -> onCancelClicked(v));
    }

    private View createEmptyView() {
        View emptyView = LayoutInflater.from(getContext()).inflate(Layouts.cover_select_empty, null);
        emptyView.findViewById(Ids.pick_photo_button).setOnClickListener(v -> onPickPhotoClicked(v));
        return emptyView;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null == imm) {
            return;
        }
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    private void initRecyclerView() {
        // A three-column grid; the spacing decoration takes its span count from the manager so the
        // two stay in step.
        GridLayoutManager layoutManager = new VGridLayoutManager(getContext(), 3);
        resultList.setLayoutManager(layoutManager);

        int spanCount = layoutManager.getSpanCount();
        resultList.addItemDecoration(new GridSpacingItemDecoration(spanCount, 8));

        coverAdapter = new CoverPickerAdapter(getContext(), new ArrayList<>());
        coverAdapter.setMusicItemInfo(musicItemInfo);
        resultList.setAdapter(coverAdapter);

        coverAdapter.setListener(cover -> onCoverSelected(cover));
    }

    private void onClearClicked(View v) {
        clearQuery();
    }

    private void onCancelClicked(View v) {
        closeActivity();
    }

    private void onPickPhotoClicked(View v) {
        pickLocalImage();
    }

    /**
     * Writes the chosen URL as the track's poster and closes; the adapter passes the URL as a
     * String.
     */
    private void onCoverSelected(String cover) {
        MusicUtils.updatePoster(getContext(), musicItemInfo, cover);
        finish();
    }

    private void showSearchResults(LoadingDialog dialog, List<String> results) {
        // The callback can arrive after the activity has finished, so it stops before touching
        // views or the adapter.
        if (!ThreadUtils.isActivityAlive(this) || resultList == null) {
            return;
        }

        dialog.dismiss();
        // The empty view is attached only once the first result list arrives, and only once in
        // total.
        if (!resultList.hasSetEmptyView()) {
            resultList.setEmptyView(createEmptyView());
        }

        coverAdapter.setCovers(results);
    }

    private void fetchCovers(String keyword, LoadingDialog dialog) {
        // Runs on the background task and blocks for up to ten seconds inside searchCovers. It
        // then hands the list back to the UI thread.
        List<String> covers = searchCovers(keyword);
        ThreadUtils.runOnUiThread(() -> showSearchResults(dialog, covers));
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
        // Search, Go and Done from the keyboard all start a debounced search and consume the
        // action; any other action is left to the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_DONE) {
            scheduleSearch(getQuery());
            return true;
        } else {
            return false;
        }
    }

    private void search(String keyword) {
        // An empty query shows no dialog and starts no task.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();
        // The dialog is created here on the UI thread, and the background task only carries it
        // through to showSearchResults, which dismisses it.
        TaskExecutor.execute(() -> fetchCovers(keyword, dialog), true);
    }

    private void closeActivity() {
        finish();
    }

    private void clearQuery() {
        searchInput.setText("");
    }

    /**
     * The argument is only checked for emptiness; handleMessage reads the text again when the
     * message fires. Cancelling before sending keeps at most one search pending, so typing and
     * then pressing Search within a second gives one search, not two.
     */
    private void scheduleSearch(String query) {
        if (TextUtils.isEmpty(query)) {
            return;
        }

        searchHandler.removeMessages(MESSAGE_SEARCH_COVER);
        searchHandler.sendEmptyMessageDelayed(MESSAGE_SEARCH_COVER, 1000);
    }

    private List<String> searchCovers(String keyword) {
        List<String> ret = new ArrayList<>();
        // One count for each of the two sources; each source counts down once, in onSuccess
        // through collect or in onError.
        CountDownLatch countDownLatch = new CountDownLatch(2);

        AppleApi.searchSongs(keyword, 10, new TApiListener<List<TSongInfo>>() {
            @Override
            public void onSuccess(List<TSongInfo> response) {
                collect(response);
            }

            @Override
            public void onError(String msg, int code, String reason) {
                countDownLatch.countDown();
            }

            private void collect(List<TSongInfo> response) {
                // A set removes duplicate artwork URLs within one source but gives up that
                // source's order. Duplicates across the two sources can still occur, because ret
                // is a list. For example, seven distinct URLs from the first source and five from
                // the second, two of them shared, give twelve entries.
                Set<String> covers = new HashSet<>();
                for (TSongInfo songInfo : response) {
                    covers.add(songInfo.artworkUrl);
                }

                if (!CollectionUtils.isEmpty(covers)) {
                    // Both sources' callbacks add to the same list, so every add and the final
                    // copy lock on ret.
                    synchronized (ret) {
                        ret.addAll(covers);
                    }
                }
                countDownLatch.countDown();
            }
        });

        CoverFetcher.searchSongs(keyword, 10, new TApiListener<List<TSongInfo>>() {
            @Override
            public void onSuccess(List<TSongInfo> response) {
                collect(response);
            }

            @Override
            public void onError(String msg, int code, String reason) {
                countDownLatch.countDown();
            }

            private void collect(List<TSongInfo> response) {
                Set<String> covers = new HashSet<>();
                for (TSongInfo songInfo : response) {
                    covers.add(songInfo.artworkUrl);
                }

                if (!CollectionUtils.isEmpty(covers)) {
                    synchronized (ret) {
                        ret.addAll(covers);
                    }
                }
                countDownLatch.countDown();
            }
        });

        try {
            // Waits at most ten seconds. If a source is slow or the wait is interrupted, the
            // search continues with whatever has been collected so far.
            countDownLatch.await(10, TimeUnit.SECONDS);
        } catch (Exception e) {

        }

        List<String> found;
        // Copies under the lock because a late callback may still be adding to ret after the wait
        // ends.
        synchronized (ret) {
            found = new ArrayList<>(ret);
        }
        // first slot is left empty for the local-photo entry
        if (!CollectionUtils.isEmpty(found)) {
            found.add(0, "");
        }
        return found;
    }

    private void pickLocalImage() {
        // The photo picker opens only after READ_MEDIA_IMAGES is granted.
        PermissionUtils.requestPermissions(this, new PermissionCallbackAdapter() {

            private void handleResult(int requestCode, int resultCode, Intent data) {
                // A successful pick returns the file path in the "path" extra; that path becomes
                // the poster, just as a URL does in onCoverSelected.
                if (resultCode == RESULT_OK) {
                    String path = data.getStringExtra("path");
                    MusicUtils.updatePoster(getContext(), musicItemInfo, path);
                    finish();
                }
            }

            @Override
            public void onAllGranted() {
                Intent intent = new Intent(CoverSelectActivity.this, LibPhotoSelectActivity.class);
                intent.putExtra("musicItemInfo", musicItemInfo);
                startForResult(intent, (requestCode, resultCode, data) -> handleResult(requestCode, resultCode, data));
            }
        }, Manifest.permission.READ_MEDIA_IMAGES);
    }
}
