/*
 * Shows search suggestions as a vertical list that merges saved history, matching default sites
 * and, for non-empty queries, Google completions fetched on a background thread. History is read
 * off the UI thread at construction, and then an empty-query search fills the list. Each search
 * call rebuilds the list at once from history and site matches, and queues a completion request on
 * a HandlerThread that exists only while the view is attached. When completions return for the
 * query that is still current, the list is rebuilt again, keeping the site and sex-tag rows
 * already shown.
 */
package com.galvalia.app.youtube.search.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.util.GoogleSuggestHelper;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import app.youtube.list.SuggestionAdapter;

import history.SearchHistoryStore;

import prefs.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

import p3.StringIds;

public class YTSearchSugPanel extends RecyclerView {
    private SuggestionAdapter mAdapter;

    /**
     * These are set on attach and the handler is cleared on detach; requestGoogleComplete checks
     * the handler for null, so no completion request is queued outside that window.
     */
    private volatile ServiceHandler mServiceHandler;
    private volatile Looper mServiceLooper;
    private List<String> mHistoryList;
    /**
     * Holds the last query given to search; completions that arrive for any other query are
     * dropped.
     */
    private String mCurrentQuery;

    /**
     * One list row: the boolean flags mark which source or special row produced it, and text holds
     * its label or suggestion.
     */
    public static class SugItem {
        public boolean fromHistory;
        public boolean fromGoogle;
        public boolean fromSite;
        public boolean isSexItem;
        public boolean isDeviceItem;

        public String text;
        public boolean isTmdbItem;
    }

    public YTSearchSugPanel(Context context) {
        this(context, null);
    }

    public YTSearchSugPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        setLayoutManager(layoutManager);
        mAdapter = new SuggestionAdapter(getContext());
        setAdapter(mAdapter);
        // History is not available until the background read finishes, and the list stays empty
        // until search("") runs after that read.
        loadHistory();
    }

    public void setOnActionListener(SuggestionAdapter.SuggestionListener listener) {
        mAdapter.setListener(listener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach starts a fresh thread, because detach quits the previous looper.
        HandlerThread thread = new HandlerThread("SearchSugPanel");
        thread.start();

        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the pending request and nulling the handler means later search calls skip the
        // completion request, while a lookup already running still posts back through the
        // current-query check.
        mServiceHandler.removeMessages(0);
        mServiceLooper.quit();
        mServiceHandler = null;
    }

    /**
     * Rows are prepended in order, so the final layout is TMDB row (if enabled), device row, site
     * matches, then history. For example, history [a, b] with one site s gives [TMDB, device, s,
     * a, b].
     */
    public void search(String query) {
        mCurrentQuery = query;
        if (!TextUtils.isEmpty(query)) {
            requestGoogleComplete(query);
        }

        List<SugItem> results = new ArrayList<>();
        if (!CollectionUtils.isEmpty(mHistoryList)) {
            results.addAll(convert(mHistoryList, false));
        }
        List<SugItem> localResults = matchDefaultSites(query);
        if (!CollectionUtils.isEmpty(localResults)) {
            results.addAll(0, localResults);
        }

        results.add(0, createDeviceItem());
        if (supportTmdb()) {
            results.add(0, createTmdbItem());
        }

        mAdapter.setItems(results, query);
    }

    /**
     * Reads history on a TaskExecutor thread, then runs search("") on the UI thread so the first
     * list shows it.
     */
    private void loadHistory() {
        TaskExecutor.execute(() -> {
            mHistoryList = SearchHistoryStore.getHistory(getContext());
            ThreadUtils.runOnUiThread(() -> {
                search("");
            });
        });
    }

    private void requestGoogleComplete(String query) {
        if (mServiceHandler == null) {
            return;
        }

        // Removing what is queued keeps only the newest query waiting; a lookup already in
        // progress is not cancelled.
        mServiceHandler.removeMessages(0);
        Message msg = new Message();
        msg.what = 0;
        msg.obj = query;
        mServiceHandler.sendMessage(msg);
    }

    /**
     * Returns null when browsing is unsupported or the query is empty. Otherwise it keeps default
     * sites containing the query, skipping sex sites unless the query has at least 4 characters or
     * is exactly "sex".
     */
    private List<SugItem> matchDefaultSites(String query) {
        if (!Framework.getConfig().supportBrowse() || TextUtils.isEmpty(query)) {
            return null;
        }

        List<SugItem> matchResults = new ArrayList<>();
        List<String> sites = Framework.getSiteManager().getDefaultSites();
        for (String site : sites) {
            if (site.contains(query)) {
                if (Framework.getSiteManager().isSex(site)) {
                    // In sex mode, filter if user inputs less than 4 chars
                    if (query.length() < 4 && !"sex".equals(query)) {
                        continue;
                    }
                }
                SugItem item = new SugItem();
                item.fromSite = true;
                item.text = site;
                matchResults.add(item);
            }
        }
        // No known site matched: treat the query itself as a domain name
        if (CollectionUtils.isEmpty(matchResults)
                && query.length() > 1
                && query.matches("[a-z.]+")) {
            SugItem item = new SugItem();
            item.fromSite = true;
            item.text = query;
            if (!query.startsWith("http") && !query.startsWith("www") &&
                    !query.matches(".*\\..*\\..*")) {
                item.text = "www." + item.text;
            }
            if (!item.text.startsWith("http")) {
                item.text = "https://" + item.text;
            }
            if (!query.contains(".")) {
                item.text += ".com";
            }
            matchResults.add(item);
        }

        // Only the first match is tested; if it is a sex site, the tag row goes to the top of the
        // matches.
        if (!CollectionUtils.isEmpty(matchResults)
                && isSexQuery(matchResults.get(0).text)) {
            // add sex tag for sex queries
            matchResults.add(0, createSexItem());
        }

        return matchResults;
    }

    /**
     * Returns false when there is no site manager.
     */
    private boolean isSexQuery(String query) {
        return Framework.getSiteManager() != null
                && Framework.getSiteManager().isSex(query);
    }

    /**
     * Runs on the panel's HandlerThread, so the suggestion lookup stays off the UI thread.
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        private void postSuggestions(List<String> suggestions, String query) {
            appendGoogleSug(suggestions, query);
        }

        @Override
        public void handleMessage(Message msg) {
            String query = (String) msg.obj;
            List<String> suggestions = GoogleSuggestHelper.suggest(query);
            // Empty or null results, or no network, leave the list as search built it.
            if (suggestions != null && suggestions.size() > 0) {
                if (ThreadUtils.isNetworkAvailable(getContext())) {
                    ThreadUtils.runOnUiThread(() -> {
                        // Compared on the UI thread, where mCurrentQuery is written. A reply for
                        // "ca" that arrives after the user typed "cat" is discarded.
                        if (TextUtils.equals(query, mCurrentQuery)) {
                            postSuggestions(suggestions, query);
                        }
                    });
                }
            }
        }
    }

    /**
     * The list is rebuilt from Google suggestions then history. Site and sex-tag rows are copied
     * from the rows currently shown and placed ahead of them, and then the device and TMDB rows go
     * first. Because the copy filter skips the device and TMDB rows, they are not duplicated.
     */
    private void appendGoogleSug(List<String> googleList, String query) {
        List<SugItem> datas = new ArrayList<>();
        datas.addAll(convert(googleList, true));
        datas.addAll(convert(mHistoryList, false));

        List<SugItem> preMatchList = new ArrayList<>();
        if (!CollectionUtils.isEmpty(mAdapter.getItems())) {
            for (SugItem item : mAdapter.getItems()) {
                if (item.isSexItem || item.fromSite) {
                    preMatchList.add(item);
                }
            }
        }
        if (!CollectionUtils.isEmpty(preMatchList)) {
            datas.addAll(0, preMatchList);
        }
        datas.add(0, createDeviceItem());
        if (supportTmdb()) {
            datas.add(0, createTmdbItem());
        }

        mAdapter.setItems(datas, query);
    }

    /**
     * Null or empty input gives an empty list, and each item gets exactly one of fromGoogle or
     * fromHistory set.
     */
    private List<SugItem> convert(List<String> textList, boolean fromGoogle) {
        List<SugItem> result = new ArrayList<>();
        if (!CollectionUtils.isEmpty(textList)) {
            for (String text : textList) {
                SugItem item = new SugItem();
                item.text = text;
                item.fromGoogle = fromGoogle;
                item.fromHistory = !fromGoogle;
                result.add(item);
            }
        }
        return result;
    }

    private SugItem createDeviceItem() {
        SugItem item = new SugItem();
        item.isDeviceItem = true;
        item.text = getContext().getString(StringIds.deviceItem);
        return item;
    }

    private SugItem createTmdbItem() {
        SugItem item = new SugItem();
        item.isTmdbItem = true;
        item.text = getContext().getString(StringIds.tmdbItem);
        return item;
    }

    private SugItem createSexItem() {
        SugItem item = new SugItem();
        item.isSexItem = true;
        item.text = getContext().getString(StringIds.sexItem);
        return item;
    }

    /**
     * Both the config flag and the "key_cinema" preference (false when unset) must be on.
     */
    private boolean supportTmdb() {
        return Framework.getConfig().supportTMDB()
                && PreferenceStore.getBoolean("key_cinema", false);
    }
}
