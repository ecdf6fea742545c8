/*
 * Shows a searchable list of chart countries, built the same way as in ChartsCountryActivity, in a
 * vertical list backed by CountryNameAdapter. Each edit of the search text cancels the pending
 * message 1000 and posts a new one 500 ms later. When that message fires, runSearch filters the
 * list in a TaskExecutor task and posts the matches to the UI thread. An empty query puts the full
 * list back at once without a task. Closing by any path hides the keyboard and finishes with no
 * transition animation.
 */
package com.galvalia.music.charts.ui;

import app.base.ToolbarBaseActivity;
import app.chart.ui.CountryNameAdapter;
import country.ChartCountryNames;
import com.torlabex.whatsapp.sticker.util.ActivityUtils;
import com.dalmelia.lib.uitls.ThreadUtils;

import android.app.Activity;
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
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;

import java.util.ArrayList;
import java.util.List;

public class CountrySelectActivity extends ToolbarBaseActivity {
    // Runs the search once typing has paused
    private Handler searchHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The query is read when the message fires, not when it was posted, so the search
            // always uses the latest text.
            runSearch(getQuery());
        }
    };
    private EditText searchInput;
    private View clearIcon;
    private RecyclerViewForEmpty recyclerView;
    private CountryNameAdapter adapter;
    /**
     * Assigned once in onCreate as a raw list of CountryItem. It serves as the full list and as
     * the source for every filter.
     */
    private List countries;
    private View clearButton;
    private View closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R2.LayoutIds.activity_country_select);

        countries = loadCountries();
        // An empty list closes the screen before any view is found or any listener is added.
        if ( CollectionUtils.isEmpty(countries) ) {
            finish();
            return;
        }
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
                requestSearch(s.toString());
            }
        });
        searchInput.setOnEditorActionListener(this::onEditorAction);
        initRecyclerView();
    }

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the pending message stops a delayed search from running after the activity is
        // destroyed.
        searchHandler.removeMessages(1000);
    }

    @Override
    public void finish() {
        // Every close path goes through here, so the keyboard is hidden each time. Calling
        // overridePendingTransition(0, 0) after super.finish removes the exit animation.
        hideKeyboard();
        super.finish();
        overridePendingTransition(0, 0);
    }

    private void initViews() {
        searchInput = findViewById(R2.ViewIds.search_input);
        clearIcon = findViewById(R2.ViewIds.clear_button);
        recyclerView = findViewById(R2.ViewIds.recycler_view);
        clearButton = findViewById(R2.ViewIds.clear_button);
        closeButton = findViewById(R2.ViewIds.close_button);
        clearButton.setOnClickListener(this::onClearClicked);
        closeButton.setOnClickListener(this::onCloseClicked);
    }

    /**
     * Keeps, in their original order, the items whose display name contains the query, ignoring
     * case.
     */
    private List filterCountries(String query) {
        List<CountryNameAdapter.CountryItem> data = new ArrayList<>();

        // An unchecked cast: every element of countries is a CountryItem, as built in
        // loadCountries.
        for (CountryNameAdapter.CountryItem item : (List<CountryNameAdapter.CountryItem>) countries) {
            if (matches(query, item.name)) {
                data.add(item);
            }
        }

        return data;
    }

    /**
     * Uses the same code list, reordering and empty-name filter as
     * ChartsCountryActivity.loadCountries, so both screens list the same entries in the same
     * order.
     */
    private List loadCountries() {
        String codeList = "global, ar, at, au, be, br, by, ch, cl, cm, co, cz, de, dk, do, ec, eg, es, fi, fr, gt, hk, hu, id, ie, il, in, it, jp, kr, kz, ma, mx, my, ng, nl, no, nz, pa, pe, ph, pk, pl, ro, sa, se, sg, sk, th, tr, tw, ua, ae, uk, us, ve, vn, za";
        String[] codes = codeList.split(",");

        List<String> countryCodes = new ArrayList<>();
        for (String code : codes) {
            countryCodes.add(code.trim().toLowerCase());
        }

        // Move the device's country right after "global"
        String systemCountryCode = ActivityUtils.getCountryCode();
        if (countryCodes.contains(systemCountryCode)) {
            countryCodes.remove(systemCountryCode);
            countryCodes.add(1, systemCountryCode);
        }

        List<CountryNameAdapter.CountryItem> data = new ArrayList<>();
        for (String countryCode : countryCodes) {
            String enName = ChartCountryNames.getEnglishName(countryCode.trim());
            String localName = ChartCountryNames.getLocalName(countryCode.trim());
            String display = getString(R2.StringIds.en_name_local_name, enName, localName);
            if (enName.equals(localName)) {
                display = localName;
            }
            if (TextUtils.isEmpty(localName)) {
                continue;
            }
            CountryNameAdapter.CountryItem item = new CountryNameAdapter.CountryItem(countryCode.trim(), display);
            data.add(item);
        }
        return data;
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) searchInput.getContext().getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        // If the service is not available, the keyboard is left as it is.
        if (inputMethodManager == null) {
            return;
        }

        inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with the full list, the same list that an empty query brings back.
        adapter = new CountryNameAdapter(this, countries);
        recyclerView.setAdapter(adapter);
    }

    private boolean matches(String query, String name) {
        // Both strings are lowercased first. For example, the query "AR" matches the name "Bar",
        // because "bar" contains "ar".
        return name.toLowerCase().contains(query.toLowerCase());
    }

    private void onClearClicked(View v) {
        clearQuery();
    }

    private void onCloseClicked(View v) {
        closeActivity();
    }

    public String getQuery() {
        Editable editable = searchInput.getEditableText();
        // A null editable is treated as an empty query.
        return editable == null ? "" : editable.toString();
    }

    private void showResults(List list) {
        if (recyclerView == null) {
            return;
        }

        if (CollectionUtils.isEmpty(list)) {
            // An empty view that is already set is reused. Otherwise the no-result layout is
            // inflated without a parent, and its text is filled with the current query.
            View view = recyclerView.getEmptyView() != null ? recyclerView.getEmptyView() : LayoutInflater.from(getContext()).inflate(R2.LayoutIds.search_empty_view, null);
            TextView emptyTextView = view.findViewById(R2.ViewIds.empty_text);
            emptyTextView.setText(getString(R2.StringIds.search_no_result, getQuery()));
            // The empty view is attached only once; later empty results only update its text.
            if (!recyclerView.hasSetEmptyView()) {
                recyclerView.setEmptyView(view);
            }

        }
        // The list is applied even when it is empty, so the adapter shows no rows and the empty
        // view can appear.
        adapter.setItems(list);
    }

    private void filterInBackground(String query) {
        List data = filterCountries(query);

        // Filtering runs in the task; only handing over the result touches the views on the UI
        // thread.
        ThreadUtils.runOnUiThread(() -> {
            showResults(data);
        });
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Search, Go and Done go through the same debounce as typing and consume the event. Other
        // actions return false and keep their default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_DONE) {
            requestSearch(getQuery());
            return true;
        }

        return false;
    }


    private void runSearch(String query) {
        // An empty query shows the full list again with no background task.
        if (TextUtils.isEmpty(query)) {
            adapter.setItems(countries);
            return;
        }

        TaskExecutor.execute(() -> filterInBackground(query), true);
    }

    private void closeActivity() {
        finish();
    }

    private void clearQuery() {
        searchInput.setText("");
    }

    private void requestSearch(String query) {
        // A pending message is not removed here. If it fires later, runSearch finds the empty
        // query and also shows the full list.
        if (TextUtils.isEmpty(query)) {
            adapter.setItems(countries);
            return;
        }

        // This is the debounce. Edits at 0, 200 and 350 ms leave only the message posted at 350
        // ms, which fires at 850 ms.
        searchHandler.removeMessages(1000);
        searchHandler.sendEmptyMessageDelayed(1000, 500);
    }
}
