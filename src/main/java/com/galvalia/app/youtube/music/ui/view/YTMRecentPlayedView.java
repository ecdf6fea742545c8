/*
 * Horizontal strip of recently played tracks. On a background thread, loadData reads recent video
 * ids from SearchHistoryStore, queries the matching records, and puts them back in history order.
 * The result is posted to the adapter and the view is shown, or the view stays hidden when nothing
 * matches. While attached, mRefreshRunnable is registered on the music and history content URIs,
 * so changes there reload the strip. show and hide let the parent toggle it without reloading.
 */
package com.galvalia.app.youtube.music.ui.view;

import Q1.LayoutIds;
import Q1.ResourceIds;
import Q1.StringRes;

import S1.RecentPlayedAdapter;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.db.MediaRecordDb;
import com.torlabex.download.engine.db.MusicContract;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.DialogUtils;
import com.dalmelia.lib.uitls.SelectionBuilder;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ListenerRegistry;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import history.SearchHistoryStore;

import toast.ToastUtils;

public class YTMRecentPlayedView extends LinearLayout {

    private View mRemoveHistoryIV;
    private RecyclerView mRecyclerView;

    /**
     * Kept in a field so that register and unregister receive the same Runnable instance.
     */
    private Runnable mRefreshRunnable = () -> refreshData();

    private RecentPlayedAdapter mAdapter;

    public YTMRecentPlayedView(Context context) {
        this(context, null);
    }

    public YTMRecentPlayedView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(LayoutIds.ytm_recent_played_view, this);
        bindView(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new RecentPlayedAdapter(getContext(), new ArrayList<>());
        mRecyclerView.setAdapter(mAdapter);

        // Starts hidden and only becomes visible once update posts a non-empty list.
        setVisibility(GONE);
        loadData();
    }

    private void bindView(View view) {
        mRecyclerView = view.findViewById(ResourceIds.recentRecyclerView);
        mRemoveHistoryIV = view.findViewById(ResourceIds.removeHistoryIV);

        mRemoveHistoryIV.setOnClickListener(v -> onRemoveHistoryClicked());
    }

    private void loadData() {
        TaskExecutor.execute(() -> {
            List<String> ids = SearchHistoryStore.getRecentVideoIds(getContext());
            // No history means no query; the view is posted hidden.
            if (CollectionUtils.isEmpty(ids)) {
                onEmpty();
                return;
            }

            // Builds a selection on yt_video_id with every history id as an argument.
            Pair<String, String[]> pair = SelectionBuilder.buildInSelection("yt_video_id", ids);
            List<MusicItemInfo> dataList = MediaRecordDb.queryMusicItemsSorted(getContext(),
                    pair.first,
                    pair.second, null);
            if (CollectionUtils.isEmpty(dataList)) {
                onEmpty();
                return;
            }

            // Indexes the rows by video id. Rows without an id are dropped, and a later row with
            // the same id replaces an earlier one.
            Map<String, MusicItemInfo> tempMap = new HashMap<>();
            for (MusicItemInfo musicItemDetail : dataList) {
                if (!TextUtils.isEmpty(musicItemDetail.ytVideoId)) {
                    tempMap.put(musicItemDetail.ytVideoId, musicItemDetail);
                }
            }

            // Keep the order of the played history
            List<MusicItemInfo> liveMusicItemInfos = new ArrayList<>();
            // The database order is replaced by history order. For example, ids [c, a, b] with
            // rows a, b, c give c, a, b; ids with no row are skipped.
            for (String videoId : ids) {
                MusicItemInfo info = tempMap.get(videoId);
                if (info != null) {
                    liveMusicItemInfos.add(info);
                }
            }

            update(liveMusicItemInfos);
        }, true);
    }

    private void onEmpty() {
        // Posted because it is called from the background task.
        ThreadUtils.post(() -> setVisibility(GONE));
    }

    private void onRemoveHistoryClicked() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(StringRes.clear_history_title);
        builder.setMessage(StringRes.clear_history_message);
        builder.setPositiveButton(StringRes.clear, (dialog, which) -> {
            // Clears the stored history and its cache; the strip itself is not changed here.
            SearchHistoryStore.clearHistory(getContext());
            SearchHistoryStore.clearHistoryCache(getContext());
            ToastUtils.success(Framework.getContext(), StringRes.history_cleared).show();
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        DialogUtils.show(builder);
    }

    private void refreshData() {
        loadData();
    }

    private void update(List<MusicItemInfo> liveMusicItemInfos) {
        // The adapter and visibility are changed only on the UI thread; an empty list hides the
        // view.
        ThreadUtils.post(() -> {
            if (CollectionUtils.isEmpty(liveMusicItemInfos)) {
                onEmpty();
            } else {
                mAdapter.setDataList(liveMusicItemInfos);
                setVisibility(VISIBLE);
            }
        });
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration lives only while attached; each change notification on either URI runs
        // refreshData, which reloads everything.
        ListenerRegistry.getInstance().register(getContext(),
                mRefreshRunnable,
                50L,
                MusicContract.contentUri,
                SearchHistoryStore.CONTENT_URI);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Must be given the same runnable that was registered to remove it.
        ListenerRegistry.getInstance().unregister(getContext(), mRefreshRunnable);
    }

    public void show() {
        // Shows only when the adapter already holds items, so it never reveals an empty strip.
        if (mAdapter.getItemCount() > 0) {
            setVisibility(VISIBLE);
        }
    }
}
