/*
 * Lets the user type a query and shows matching users from a provider that arrives as an intent
 * extra. Each text change runs a provider search on a background thread. The result is applied to
 * the list on the UI thread only if no newer search has started since. onCreate binds the views,
 * finishes at once if there is no provider, wires the text watcher, posts the keyboard request,
 * sets up the list and then runs an empty search. Finishing hides the keyboard and turns off the
 * transition animation.
 */
package com.torlabex.instagram.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlabex.download.engine.util.AccountHelper;
import com.torlabex.instagram.provider.IUserContentProvider;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.uitls.TaskExecutor;

import java.util.List;

import guide.BaseGuideActivity;
import res.Ids;
import res.Layouts;
import app.ui.adapter2.UserAdapter;

public class SearchUserActivity extends BaseGuideActivity {
    private EditText searchInput;
    private View clearButton;
    private RecyclerView recyclerView;
    private UserAdapter adapter;
    private IUserContentProvider provider;
    private View clearAction;
    /**
     * Incremented on the UI thread for each search, and captured by that search's callback. Typing
     * "a" then "ab" gives seq 1 and seq 2. If the "a" result arrives last, 1 != 2 and it is
     * dropped, so stale results never replace newer ones.
     */
    private int searchSeq;

    private void initViews() {
        searchInput = findViewById(Ids.searchInput);
        clearButton = findViewById(Ids.clearButton);
        recyclerView = findViewById(Ids.recyclerView);
        // Same view as clearButton, since both use the same id; the click listener is attached
        // through this reference.
        clearAction = findViewById(Ids.clearButton);
        clearAction.setOnClickListener(this::onClearClicked);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) searchInput.getContext().getSystemService(INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        adapter = new UserAdapter(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void onClearClicked(View v) {
        clearSearchText();
    }

    private void resetSearch() {
        search("");
    }

    private void clearSearchText() {
        searchInput.setText("");
    }

    private void search(String searchText) {
        final int seq = ++searchSeq;
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the TaskExecutor thread. A null result leaves the current list
                // untouched.
                List userList = provider.search(Framework.getContext(), AccountHelper.getUserId(), searchText);
                if (userList != null) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Applies the users only if this is still the latest search.
                            if (seq == searchSeq) {
                                adapter.setUsers(userList);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected boolean isBaseFeatureEnabled() {
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the release of a non-repeated back press finishes the screen. The press event and
        // all other keys go to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void finish() {
        // Hides the keyboard first so it closes together with the screen.
        hideKeyboard();
        super.finish();
        // Zero for both animations removes the enter and exit transitions.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activitySearchUser);
        initViews();

        provider = (IUserContentProvider) getIntent().getSerializableExtra("provider");
        // Without a provider nothing can be searched, so the screen closes and the rest of the
        // setup is skipped.
        if (provider == null) {
            finish();
            return;
        }

        searchInput.setImeOptions(EditorInfo.IME_ACTION_GO);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while there is text. Every edit, including clearing,
                // starts a new search, and empty text searches with "".
                clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                search(s.length() == 0 ? "" : s.toString());
            }
        });

        // Posted so that focus and the keyboard request run after the current setup message has
        // finished.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                searchInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) SearchUserActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

        // The adapter must exist before the first search result is delivered to it.
        setupRecyclerView();
        // Fills the list with the results for an empty query before the user types.
        resetSearch();
    }

    @Override
    protected void onStop() {
        super.onStop();
        hideKeyboard();
    }
}
