/*
 * Shows search suggestions for subtitle queries and fetches them off the main thread. A
 * HandlerThread starts when the view attaches and quits when it detaches. search records the
 * latest query, then either posts it to that thread or clears the list when it is empty. The
 * worker calls SubtitleCatalog.getSuggestions and posts the results back to the UI thread, where
 * they are applied only if the query still equals the latest one, so stale answers are dropped.
 */
package com.galvalia.music.base.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import subtitle.SubtitleCatalog;
import app.ui.adapter.ActionAdapter;

public class SubtitleSearchSugPanel extends RecyclerView {

    private ActionAdapter mAdapter;
    private volatile Looper mServiceLooper;
    private volatile ServiceHandler mServiceHandler;
    private volatile String mLatestQuery;

    public SubtitleSearchSugPanel(Context context) {
        this(context, null);
    }

    public SubtitleSearchSugPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        setLayoutManager(lm);

        mAdapter = new ActionAdapter(getContext());
        setAdapter(mAdapter);
    }

    // Replaces any pending request so only the latest query is looked up.
    private void requestGoogleComplete(String query) {
        // Before attach or after detach there is no handler, so non-empty queries are dropped
        // rather than queued.
        if (mServiceHandler == null) {
            return;
        }
        // Only messages still waiting are removed. A lookup already running on the worker still
        // finishes, and the mLatestQuery check filters its result.
        mServiceHandler.removeMessages(0);
        Message message = new Message();
        message.what = 0;
        message.obj = query;
        mServiceHandler.sendMessage(message);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        HandlerThread thread = new HandlerThread("SearchSugPanel");
        thread.start();
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Assumes attach ran first. Quitting the looper ends the worker thread, and the next
        // attach creates a new one.
        mServiceHandler.removeMessages(0);
        mServiceLooper.quit();
        mServiceHandler = null;
    }

    public void search(String query) {
        mLatestQuery = query;
        if (!TextUtils.isEmpty(query)) {
            requestGoogleComplete(query);
            return;
        }
        mAdapter.setItems(new ArrayList());
    }

    public void setOnActionListener(ActionAdapter.OnActionListener listener) {
        mAdapter.setListener(listener);
    }

    private final class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        private void updateResults(List queries) {
            mAdapter.setItems(queries);
        }

        @Override
        public void handleMessage(Message msg) {
            String query = (String) msg.obj;
            List queries = SubtitleCatalog.getSuggestions(query);
            // Results are skipped when the hosting activity is no longer alive.
            if (ThreadUtils.isActivityAlive(getContext())) {
                ThreadUtils.runOnUiThread(() -> {
                    if (TextUtils.equals(query, mLatestQuery)) {
                        updateResults(queries);
                    }
                });
            }
        }
    }


}
