/*
 * Shows search suggestions. Saved history is loaded on a background task. For a non-empty keyword,
 * Google suggestions are fetched on a worker thread and then listed ahead of the history. The
 * worker HandlerThread exists only between attach and detach, and requests made without it are
 * dropped. mLatestKeyword is written by search on the UI thread and filters out stale responses,
 * so only results for the newest keyword reach the adapter.
 */
package com.galvalia.app.youtube.music.ui.view;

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
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import history.SearchHistoryStore;

import adapter.SearchSugAdapter;

import java.util.ArrayList;
import java.util.List;

public class YTMVideoSearchSugPanel extends RecyclerView {

    private SearchSugAdapter mAdapter;
    private List<String> mHistoryList;
    /**
     * This is volatile because search writes it, and the posted result callback compares against
     * it.
     */
    private volatile String mLatestKeyword;

    private volatile Looper mServiceLooper;
    private volatile ServiceHandler mServiceHandler;

    public YTMVideoSearchSugPanel(Context context) {
        this(context, null);
    }

    public YTMVideoSearchSugPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation((VERTICAL));
        setLayoutManager(layoutManager);
        mAdapter = new SearchSugAdapter(getContext());
        setAdapter(mAdapter);

        loadHistory();
    }

    /**
     * Google suggestions come first, then history. A null history adds nothing, because convert
     * returns an empty list for it.
     */
    private void appendGoogleSug(List<String> data) {
        List<YTMusicSearchSugPanel.SugItem> combinedList = new ArrayList<>();
        combinedList.addAll(convert(data, true));
        combinedList.addAll(convert(mHistoryList, false));
        mAdapter.setItems(combinedList);
    }

    private List<YTMusicSearchSugPanel.SugItem> convert(List<String> data, boolean isGoogle) {
        List<YTMusicSearchSugPanel.SugItem> list = new ArrayList<>();
        if (!CollectionUtils.isEmpty(data)) {
            for (String item : data) {
                YTMusicSearchSugPanel.SugItem sugItem = new YTMusicSearchSugPanel.SugItem();
                sugItem.text = item;
                sugItem.fromGoogle = isGoogle;
                list.add(sugItem);
            }
        }
        return list;
    }

    /**
     * History is read off the main thread. search("") then runs on the UI thread, and since an
     * empty keyword skips the Google lookup, only history is shown.
     */
    private void loadHistory() {
        TaskExecutor.execute(() -> {
            mHistoryList = SearchHistoryStore.getHistory(getContext());
            ThreadUtils.runOnUiThread(() -> {
                search("");
            });
        });
    }

    private void requestGoogleComplete(String keyword) {
        if (mServiceHandler == null) {
            return;
        }
        // only the latest keyword is looked up
        mServiceHandler.removeMessages(0);
        Message msg = new Message();
        msg.what = 0;
        msg.obj = keyword;
        mServiceHandler.sendMessage(msg);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // A new worker thread is started on each attach and ended on detach. This is why
        // mServiceHandler is null while the panel is detached.
        HandlerThread thread = new HandlerThread("SearchSugPanel");
        thread.start();

        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Quitting the looper discards pending requests. Clearing the handler makes later
        // requestGoogleComplete calls no-ops until the panel is attached again.
        mServiceLooper.quit();
        mServiceHandler = null;
    }

    public void search(String keyword) {
        mLatestKeyword = keyword;
        if (!TextUtils.isEmpty(keyword)) {
            requestGoogleComplete(keyword);
        }

        // History is shown right away while suggestions load. If the history is empty, the adapter
        // keeps its current items.
        if (!CollectionUtils.isEmpty(mHistoryList)) {
            mAdapter.setItems(convert(mHistoryList, false));
        }
    }

    public void setOnActionListener(SearchSugAdapter.OnActionListener listener) {
        mAdapter.setActionListener(listener);
    }

    private final class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        private void dispatchResults(List<String> items) {
            appendGoogleSug(items);
        }

        @Override
        public void handleMessage(Message msg) {
            String keyword = (String) msg.obj;
            // The lookup runs on the worker thread. Only non-empty results are posted, and only
            // while the hosting activity is alive.
            List<String> items = GoogleSuggestHelper.suggest(keyword);
            if (items != null && items.size() > 0 && ThreadUtils.isActivityAlive(getContext())) {
                ThreadUtils.runOnUiThread(() -> {
                    // The result is used only if no newer keyword arrived while the lookup ran.
                    if (TextUtils.equals(keyword, mLatestKeyword)) {
                        dispatchResults(items);
                    }
                });
            }
        }
    }
}
