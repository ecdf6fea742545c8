/*
 * Lets the user search for artist photos and keep the results for a music item passed in the
 * intent. Each text change or keyboard action is debounced through a main-thread Handler. After a
 * 500 ms pause the current text is searched on a background task: an artist lookup first resolves
 * the name, and the photo URLs fetched for that name then fill a three-column grid. Tapping the
 * carousel view caches the shown URLs for the music item, sends a local broadcast, shows a toast
 * and closes. Pending search messages are removed in onDestroy so no search starts after the page
 * is gone.
 */
package com.galvalia.music.base.ui;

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

import androidx.recyclerview.widget.GridLayoutManager;

import app.ui.adapter.ArtistPhotoAdapter;
import app.artist.ArtistPicLoader;
import app.base.ToolbarBaseActivity;
import app.resources.LayoutIds;
import app.resources.StringIds;
import resources.ViewIds;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import dialog.LoadingDialog;
import toast.ToastUtils;

import com.galvalia.music.base.thirdapi.TApiListener;
import com.galvalia.music.base.thirdapi.apple.AppleApi;
import com.galvalia.music.base.util.ArtistPhotoCache;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.ArtistInfo;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.GridSpacingItemDecoration;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;
import com.dalmelia.lib.widget.VGridLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ArtistPhotoSearchActivity extends ToolbarBaseActivity {

    /**
     * Only one message type is posted, so the handler reacts to any message without checking its
     * code.
     */
    private static final int MSG_REQUEST_SEARCH = 1000;

    private EditText searchInput;
    private View clearIcon;
    private View carouselView;
    private RecyclerViewForEmpty resultList;
    private ArtistPhotoAdapter resultAdapter;
    private View backButton;
    private View clearButton;

    private MusicItemInfo musicItem;
    /**
     * Runs on the main looper, so startSearch can touch views. It reads the text at delivery time,
     * not the text that was current when the message was scheduled.
     */
    private Handler searchHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            startSearch(getQuery());
        }
    };

    @Override
    public void finish() {
        // The keyboard is hidden before super.finish(), while the input still has a window token.
        hideKeyboard();
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    public String getQuery() {
        Editable query = searchInput.getEditableText();
        // An input without editable text is treated as an empty query.
        return query == null ? "" : query.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityArtistPhotoSearch);
        initViews();

        musicItem = (MusicItemInfo) getIntent().getSerializableExtra("musicItemInfo");
        if (musicItem == null) {
            // invalid data, will not show this page
            finish();
            return;
        }

        // The watcher is attached before the artist name is filled in below, so that prefill
        // triggers the first search by itself.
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
                scheduleSearch(s.toString());
            }
        });

        searchInput.setOnEditorActionListener(this::onEditorAction);

        setupResultList();

        // An item with no artist name leaves the box empty, and no search runs until the user
        // types.
        if (!TextUtils.isEmpty(musicItem.artist)) {
            searchInput.setText(musicItem.artist);
        }

        // At start the carousel follows only the "showCarousel" extra, which defaults to true;
        // after a search it also needs results.
        carouselView.setVisibility(shouldShowCarousel() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, a search message still queued could call startSearch on a destroyed page.
        searchHandler.removeMessages(MSG_REQUEST_SEARCH);
    }

    // ui
    private void initViews() {
        searchInput = findViewById(ViewIds.searchInput);
        clearIcon = findViewById(ViewIds.clearButton);
        carouselView = findViewById(ViewIds.carousel);
        resultList = findViewById(ViewIds.recyclerView);
        clearButton = findViewById(ViewIds.clearButton);
        backButton = findViewById(ViewIds.backButton);

        carouselView.setOnClickListener(this::onCarouselClick);
        clearButton.setOnClickListener(this::onClearClick);
        backButton.setOnClickListener(this::onBackClick);
    }

    private void setupResultList() {
        // Three columns with a spacing value of 8 passed to the decoration for each of those
        // columns.
        GridLayoutManager layoutManager = new VGridLayoutManager(getContext(), 3);
        resultList.setLayoutManager(layoutManager);
        resultList.addItemDecoration(new GridSpacingItemDecoration(layoutManager.getSpanCount(), 8));

        resultAdapter = new ArtistPhotoAdapter(getContext(), new ArrayList<>());
        resultList.setAdapter(resultAdapter);
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // When the system returns no input service, the page closes without hiding the keyboard.
        if (inputMethodManager == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    private void onCarouselClick(View view) {
        confirmSelection();
    }

    private void onClearClick(View v) {
        clearQuery();
    }

    private void onBackClick(View view) {
        exitPage();
    }

    /**
     * The search, go and done actions go through the same debounce as typing and consume the
     * event; any other action returns false so the default handling applies.
     */
    private boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_DONE) {
            scheduleSearch(getQuery());
            return true;
        }

        return false;
    }

    private void startSearch(String query) {
        // An empty query only hides the carousel; it starts no work and does not touch the shown
        // results.
        if (TextUtils.isEmpty(query)) {
            carouselView.setVisibility(View.GONE);
        } else {
            // The dialog is created on the UI thread and handed to the background task, so
            // onSearchFinished can dismiss the same instance.
            LoadingDialog loadingDialog = new LoadingDialog(this);
            loadingDialog.show();
            TaskExecutor.execute(() -> searchInBackground(query, loadingDialog), true);
        }
    }

    private void searchInBackground(String query, LoadingDialog loadingDialog) {
        // Runs on the background task, and the blocking lookups in fetchPhotos stay off the UI
        // thread.
        List photos = fetchPhotos(query);
        ThreadUtils.runOnUiThread(() -> onSearchFinished(loadingDialog, photos));
    }

    private void exitPage() {
        finish();
    }

    private void clearQuery() {
        searchInput.setText("");
    }

    /**
     * Takes every URL currently in the adapter. An empty result list does nothing, so the page
     * stays open.
     */
    private void confirmSelection() {
        List photoUrls = resultAdapter.getPhotoUrls();
        if (CollectionUtils.isEmpty(photoUrls)) {
            return;
        }

        ArtistPhotoCache.cacheArtistPhotos(musicItem, photoUrls);
        Intent intent = new Intent();
        intent.setAction("com.torlabex.action.artist.photos.changed");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        ToastUtils.success(Framework.getContext(), StringIds.artistPhotosUpdated).show();
        finish();
    }

    private void onSearchFinished(LoadingDialog loadingDialog, List photoUrls) {
        // A page destroyed meanwhile (closed or rotated) took its dialog and views with it.
        if (isDestroyed()) {
            return;
        }
        loadingDialog.dismiss();
        if (CollectionUtils.isEmpty(photoUrls)) {
            // The list's own empty view is reused when present, so the layout is inflated at most
            // once. Its text is updated with the current query on every empty result.
            View emptyView = resultList.getEmptyView();
            if (emptyView == null) {
                emptyView = LayoutInflater.from(getContext()).inflate(LayoutIds.searchEmptyView, null);
            }
            TextView label = emptyView.findViewById(ViewIds.emptyText);
            label.setText(getString(StringIds.noResultForQuery, getQuery()));
            if (!resultList.hasSetEmptyView()) {
                resultList.setEmptyView(emptyView);
            }
        }

        // An empty list also replaces any earlier results, leaving the grid to its empty view.
        resultAdapter.setPhotoUrls(photoUrls);
        carouselView.setVisibility(resultAdapter.getItemCount() > 0 && shouldShowCarousel() ? View.VISIBLE : View.GONE);
    }

    /**
     * Each non-empty call removes the pending message and posts a new one 500 ms out. Typing "a",
     * "ab" and "abc" in quick succession therefore runs one search, 500 ms after the last key.
     */
    private void scheduleSearch(String query) {
        if (TextUtils.isEmpty(query)) {
            carouselView.setVisibility(View.GONE);
        } else {
            searchHandler.removeMessages(MSG_REQUEST_SEARCH);
            searchHandler.sendEmptyMessageDelayed(MSG_REQUEST_SEARCH, 500);
        }
    }

    /**
     * Both steps block the calling thread, first on the artist lookup and then on the photo fetch.
     */
    private List fetchPhotos(String query) {
        String artistName = queryArtistName(query);
        return ArtistPicLoader.fetchArtistPics(artistName);
    }

    /**
     * The single-element array lets the callback write a result that this method returns. It
     * starts as the typed query, so an error, a timeout after 6 seconds or an interrupt all fall
     * back to that text. On success it is replaced by the name returned by the lookup.
     */
    private String queryArtistName(String query) {
        String[] artistName = new String[]{query};
        CountDownLatch latch = new CountDownLatch(1);
        AppleApi.searchArtist(query, new TApiListener<ArtistInfo>() {
            // Not part of the listener interface; onSuccess calls it to store the name and release
            // the waiting thread.
            public void onArtistReceived(ArtistInfo artistInfo) {
                artistName[0] = artistInfo.name;
                latch.countDown();
            }

            @Override
            public void onError(String provider, int errorCode, String message) {
                // Releases the latch at once instead of waiting out the 6-second timeout.
                latch.countDown();
            }

            @Override
            public void onSuccess(ArtistInfo result) {
                onArtistReceived(result);
            }
        });

        try {
            latch.await(6, TimeUnit.SECONDS);
        } catch (Exception ignore) {

        }

        return artistName[0];
    }

    private boolean shouldShowCarousel() {
        // Defaults to true when the caller does not pass "showCarousel".
        return getIntent().getBooleanExtra("showCarousel", true);
    }

}
