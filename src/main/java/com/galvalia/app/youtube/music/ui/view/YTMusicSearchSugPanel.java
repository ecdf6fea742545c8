/*
 * Shows search suggestions under the search box: the stored history list at once, then, for a
 * non-empty keyword, server suggestions placed above the history. History is read on a background
 * task and reloaded whenever the history or music content changes. Each suggestion request runs on
 * a private HandlerThread, which is created when the view is attached and quit when it is
 * detached. A result is shown only if its keyword is still the current one, so a slow reply cannot
 * replace a newer list.
 */
package com.galvalia.app.youtube.music.ui.view;

import res.LayoutIds;
import res.ResourceIds;

import adapter.SearchSugAdapter;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.request.YTMRequest;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicContract;
import com.dalmelia.lib.uitls.ListenerRegistry;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import history.SearchHistoryStore;

import java.util.ArrayList;
import java.util.List;

public class YTMusicSearchSugPanel extends LinearLayout {

    private SearchSugAdapter mAdapter;
    private List<String> mHistoryList;
    private RecyclerView recyclerView;
    private YTMRecentPlayedView recentPlayedView;
    /**
     * Kept as one field so that the same Runnable instance given to register can be passed to
     * unregister.
     */
    private Runnable mRefreshRunnable = () -> refreshData();
    private volatile SugServiceHandler mServiceHandler;
    private volatile Looper mServiceLooper;
    /**
     * The latest keyword from search; suggestion replies compare against it to drop stale results.
     */
    private volatile String mCurrentKeyword;

    public YTMusicSearchSugPanel(Context context) {
        this(context, null);
    }

    public YTMusicSearchSugPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(LayoutIds.searchSugPanel, this);

        bindView(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new SearchSugAdapter(getContext());
        recyclerView.setAdapter(mAdapter);

        // Loading history ends by calling search(""), so the first list shown is the history with
        // the recent-played view.
        loadHistory();
    }

    private void bindView(View view) {
        recyclerView = view.findViewById(ResourceIds.recyclerView);
        recentPlayedView = view.findViewById(ResourceIds.recentPlayedView);
    }

    /**
     * Server suggestions come first and history after, each item marked by where it came from.
     */
    private void appendGoogleSug(List<String> googleSugList) {
        List<SugItem> sugItemList = new ArrayList<>();
        sugItemList.addAll(convert(googleSugList, true));
        sugItemList.addAll(convert(mHistoryList, false));
        mAdapter.setItems(sugItemList);
    }

    private List<SugItem> convert(List<String> list, boolean isFromGoogle) {
        List<SugItem> sugItemList = new ArrayList<>();
        // A null or empty source list gives an empty result, so history not yet loaded adds
        // nothing.
        if (!CollectionUtils.isEmpty(list)) {
            for (String text : list) {
                SugItem item = new SugItem();
                item.text = text;
                item.fromGoogle = isFromGoogle;
                sugItemList.add(item);
            }
        }
        return sugItemList;
    }

    private void loadHistory() {
        TaskExecutor.execute(() -> {
            mHistoryList = SearchHistoryStore.getHistory(getContext());
            // search("") resets the current keyword, so any reload of history returns the panel to
            // the empty-keyword state and drops suggestions on screen.
            ThreadUtils.runOnUiThread(() -> search(""));
        }, true);
    }

    private void refreshData() {
        loadHistory();
    }

    private void requestGoogleComplete(String keyword) {
        // No handler exists before attach or after detach, and keywords searched then get history
        // only.
        if (mServiceHandler == null) {
            return;
        }
        // Drops a keyword still waiting in the queue so only the latest one is requested; a
        // request already in flight is not stopped, and its reply is discarded by the keyword
        // check.
        mServiceHandler.removeMessages(0);

        Message msg = new Message();
        msg.what = 0;
        msg.obj = keyword;
        mServiceHandler.sendMessage(msg);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        HandlerThread handlerThread = new HandlerThread("SearchSugPanel");
        handlerThread.start();
        mServiceLooper = handlerThread.getLooper();
        mServiceHandler = new SugServiceHandler(mServiceLooper);

        // Listen history store change
        ListenerRegistry.getInstance().register(getContext(), mRefreshRunnable, 50L,
                                MusicContract.CONTENT_URI, SearchHistoryStore.CONTENT_URI);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Quitting the looper ends the thread and discards queued keywords; nulling the handler
        // stops new ones from being sent.
        mServiceLooper.quit();
        mServiceHandler = null;
        // Don't forget to unregister.
        ListenerRegistry.getInstance().unregister(getContext(), mRefreshRunnable);
    }

    /**
     * The history list is set at once. Suggestions for the current keyword, if any arrive,
     * replace it later.
     */
    public void search(String keyword) {
        mCurrentKeyword = keyword;
        if (!TextUtils.isEmpty(keyword)) {
            requestGoogleComplete(keyword);
        }
        if (TextUtils.isEmpty(keyword)) {
            // The recent-played view shows only while the keyword is empty.
            recentPlayedView.show();
        } else {
            recentPlayedView.hide();
        }
        mAdapter.setItems(convert(mHistoryList, false));
    }

    public void setOnActionListener(SearchSugAdapter.OnActionListener l) {
        mAdapter.setActionListener(l);
    }

    /**
     * One row in the list: the text, and whether it came from the server rather than history.
     */
    public static class SugItem {
        public String text;
        public boolean fromGoogle;
    }

    // Handler that receives messages from the thread
    private final class SugServiceHandler extends Handler {
        public SugServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            String keyword = (String) msg.obj;
            YTMRequest.searchSuggestions(keyword, new YTReqListener() {
                @Override
                public void onSuccess(Object result) {
                    handleResult((List<String>) result);
                }

                @Override
                public void onError(String url, int errorCode, String errorMessage) {

                }

                public void handleResult(List<String> strings) {
                    // An empty reply leaves the history list on screen.
                    if (CollectionUtils.isEmpty(strings)) {
                        return;
                    }
                    // Skips the UI update when the activity holding this view is gone.
                    if (ThreadUtils.isActivityAlive(getContext())) {
                        ThreadUtils.runOnUiThread(() -> {
                            // Checked on the main thread, where search writes the keyword. For
                            // example, if "ab" is typed and then "abc", a late reply for "ab" is
                            // dropped.
                            if (keyword.equals(mCurrentKeyword)) {
                                appendGoogleSug(strings);
                            }
                        });
                    }
                }
            });
        }
    }
}
