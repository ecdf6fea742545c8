/*
 * Searches ringtones by keyword as the user types. An empty box shows the unfiltered list from
 * RingtoneRepository.query. Typed text is debounced through searchHandler, then
 * RingtoneRepository.search runs on a background task and its result is posted to the UI thread.
 * The keyboard's search, go and done actions take the same path as typing. finish hides the
 * keyboard and drops the exit animation, and onDestroy removes any pending search before releasing
 * the player.
 */
package com.galvalia.ringtone.ui;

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

import com.galvalia.ringtone.mode.Ringtone;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;

import java.util.ArrayList;
import java.util.List;

import app.ringtone.adapter.RingtoneAdapter;

import guide.BaseGuideActivity;

import core.RingtonePlayer;

import data.RingtoneRepository;

import com.elrelor.R;

public class RingtoneSearchActivity extends BaseGuideActivity {
    private View backButton;
    private EditText searchInput;
    private View clearIcon;
    private RecyclerViewForEmpty resultList;

    private View clearButton;

    private RingtonePlayer player = new RingtonePlayer();
    private RingtoneAdapter adapter;

    // Debounces typing: the search runs 500 ms after the last edit.
    private Handler searchHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Reads the box when the message fires, not when it was sent, so the latest text is
            // searched.
            runSearch(getQuery());
        }
    };

    private void initViews() {
        searchInput = findViewById(R.id.key_word);
        clearIcon = findViewById(R.id.clear);
        resultList = findViewById(R.id.list);

        clearButton = findViewById(R.id.clear);
        backButton = findViewById(R.id.back_button);
        clearButton.setOnClickListener(this::onClearClick);
        backButton.setOnClickListener(this::onBackClick);
    }

    private void hideKeyboard() {
        // With no input service there is no keyboard to hide.
        InputMethodManager imm = (InputMethodManager) searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    private void setupList() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        resultList.setLayoutManager(layoutManager);
        // The adapter starts empty; loadRecent fills it from onCreate.
        adapter = new RingtoneAdapter(getContext(), new ArrayList<>(), player);
        resultList.setAdapter(adapter);
    }

    protected boolean showToolbarShadow() {
        return false;
    }

    private void onClearClick(View v) {
        clearQuery();
    }

    private void onBackClick(View v) {
        closeSearch();
    }

    private void showResults(List<Ringtone> ringtones) {
        adapter.setRingtones(ringtones);
    }

    private void loadAllRingtones() {
        List<Ringtone> ringtones = RingtoneRepository.query(Framework.getContext(), null, null, null);
        // A null or empty result leaves the current rows untouched instead of clearing them.
        if (!CollectionUtils.isEmpty(ringtones)) {
            ThreadUtils.runOnUiThread(() -> showResults(ringtones));
        }
    }

    private void showSearchResults(List<Ringtone> ringtones) {
        // Returns early when the list view has not been looked up.
        if (resultList == null) {
            return;
        }

        // On no match, an existing empty view is reused, or one is inflated. Its message is
        // rewritten with the current query each time, so typing "abc" puts "abc" into the
        // search_none_match_desc text. The view is attached only once.
        if (CollectionUtils.isEmpty(ringtones)) {
            View emptyView = resultList.getEmptyView();
            if (emptyView == null) {
                emptyView = LayoutInflater.from(getContext()).inflate(R.layout.view_empty_result, null);
            }
            TextView messageView = emptyView.findViewById(R.id.message);
            messageView.setText(getString(R.string.search_none_match_desc, getQuery()));
            if (!resultList.hasSetEmptyView()) {
                resultList.setEmptyView(emptyView);
            }
        }
        // Called even for an empty result so the previous matches are cleared and the empty view
        // can show.
        adapter.setRingtones(ringtones);
    }

    private void searchRingtones(String keyword) {
        List<Ringtone> ringtones = RingtoneRepository.search(Framework.getContext(), keyword);
        ThreadUtils.runOnUiThread(() -> showSearchResults(ringtones));
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // For these three actions it returns true so the editor skips its default handling. The
        // query then goes through the same debounce as typing.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_DONE) {
            onQueryChanged(getQuery());
            return true;
        }
        return false;
    }

    private void loadRecent() {
        TaskExecutor.execute(() -> loadAllRingtones());
    }

    private void runSearch(String query) {
        TaskExecutor.execute(() -> searchRingtones(query), true);
    }

    private void closeSearch() {
        finish();
    }

    private void clearQuery() {
        // Setting empty text fires afterTextChanged, which hides the clear icon and reloads the
        // full list.
        searchInput.setText("");
    }

    @Override
    public void finish() {
        // The keyboard is hidden before super.finish; passing 0, 0 afterwards removes the close
        // animation.
        hideKeyboard();
        super.finish();
        overridePendingTransition(0, 0);
    }

    private void onQueryChanged(String query) {
        // An empty query drops any pending message 1000 and loads at once without debounce.
        // Otherwise any pending message 1000 is dropped and re-sent 500 ms later, so typing "abc"
        // quickly runs a single search.
        if (TextUtils.isEmpty(query)) {
            searchHandler.removeMessages(1000);
            loadRecent();
        } else {
            searchHandler.removeMessages(1000);
            searchHandler.sendEmptyMessageDelayed(1000, 500);
        }
    }

    public String getQuery() {
        // Returns "" instead of null when the input has no editable text, so callers can read the
        // result directly.
        return searchInput.getEditableText() == null ? "" : searchInput.getEditableText().toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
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
                // The clear icon is visible only while the box holds text.
                clearIcon.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                onQueryChanged(s.toString());
            }
        });
        searchInput.setOnEditorActionListener(this::onEditorAction);

        setupList();
        // The first content is the unfiltered list, before anything is typed.
        loadRecent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a queued debounced search so it does not fire after the screen is destroyed.
        searchHandler.removeMessages(1000);
        player.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any preview when the screen leaves the foreground.
        player.stop();
    }
}
