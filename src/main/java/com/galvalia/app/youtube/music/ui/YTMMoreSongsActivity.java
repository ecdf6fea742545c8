/*
 * Paged vertical song list for the more action passed in the intent, finishing at once when it is
 * missing. loadPage(true) resets paging to the action's browseId and params with no continuation,
 * shows the loader and requests the first page. A scroll listener asks for the next page once the
 * last visible position passes half the adapter count. The loading flag keeps requests from
 * overlapping. Each page's YTMItems are turned into MusicItemInfo entries before reaching the
 * SongListAdapter, and the title extra is given to the adapter as its playlist id.
 */
package com.galvalia.app.youtube.music.ui;

import app.ui.adapter.SongListAdapter;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.ToolbarBaseActivity;
import music.LayoutIds;
import music.ResourceIds;

import com.galvalia.app.youtube.api.model.YTMItem;
import com.galvalia.app.youtube.api.model.YTMoreAction;
import com.galvalia.app.youtube.api.model.YTPageData;
import com.galvalia.app.youtube.api.model.YTPageData.PageInfo;
import com.galvalia.app.youtube.api.request.YTMRequest;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.music.base.ui.view.MusicStatusView;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class YTMMoreSongsActivity extends ToolbarBaseActivity {

    private RecyclerView recyclerView;

    private SongListAdapter adapter;
    /**
     * Cursor for the next request; resetPageInfo builds the first one and each successful response
     * replaces it with nextPageInfo.
     */
    private PageInfo pageInfo;

    private MusicStatusView statusView;

    private YTMoreAction moreAction;

    /**
     * True from the start of a request until its success or error callback clears it; both
     * scrolling and loadPage respect it.
     */
    private boolean loading = false;
    /**
     * Mirrors the last page's hasMore; once false, scrolling stops asking for pages.
     */
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.youtube_more_songs);

        initViews();
        moreAction = (YTMoreAction) getIntent().getSerializableExtra("moreAction");
        if (moreAction == null) {
            finish();
            return;
        }

        setTitleText(getIntent().getStringExtra("title"));
        setupList();
        loadPage(true);
    }

    private void initViews() {
        recyclerView = findViewById(ResourceIds.recycler_view);
        statusView = findViewById(ResourceIds.status_view);
    }

    /**
     * Converts each YTMItem with convert2MusicItemInfo, keeping order; an empty page gives an
     * empty list. The raw List return matches the adapter's replace and append calls.
     */
    private List convertItems(List<YTMItem> items) {
        List<MusicItemInfo> musicItems = new ArrayList<>();
        for (YTMItem item : items) {
            musicItems.add(item.convert2MusicItemInfo());
        }
        return musicItems;
    }

    private void hideLoading() {
        if (statusView != null) {
            statusView.dismissLoading();
        }
    }

    /**
     * Item type comes from an optional extra and defaults to SONG when absent.
     */
    private YTMItem.YTMItemType getItemType() {
        YTMItem.YTMItemType type = (YTMItem.YTMItemType) getIntent().getSerializableExtra("itemType");
        if (type == null) {
            type = YTMItem.YTMItemType.SONG;
        }
        return type;
    }

    private void setupList() {
        // Vertical list in normal order, so positions grow downward and the half-way test below
        // follows the scroll direction.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new SongListAdapter(getContext(), new ArrayList<>());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (!hasMore || loading) {
                    return;
                }

                int lastVisible = layoutManager.findLastVisibleItemPosition();
                // With 30 songs loaded, 30 / 2 is 15, so the next page is requested once position
                // 16 or later is visible.
                if (lastVisible > adapter.getItemCount() / 2) {
                    loadPage(false);
                }
            }
        });
    }

    private void showPage(boolean firstPage, YTPageData pageData) {
        // Responses can arrive after the activity has finished; the adapter is then left alone.
        if (!ThreadUtils.isActivityAlive(getContext())) {
            return;
        }

        hideLoading();

        // The first page replaces the adapter's songs and later pages append to them.
        if (firstPage) {
            adapter.replaceItems(convertItems(pageData.data));
        } else {
            adapter.appendItems(convertItems(pageData.data));
        }

        // Set after every page, always to the title extra, so appended songs share the same
        // playlist id.
        adapter.setPlaylistId(getIntent().getStringExtra("title"));
    }

    private void loadPage(boolean firstLoad) {
        // The reset and loader happen before the loading check, so a first load called during
        // another request changes pageInfo and returns without a request.
        if (firstLoad) {
            hasMore = true;
            resetPageInfo();
            showLoading();
        }

        // Only one caller at a time can switch loading from false to true here.
        synchronized (this) {
            if (loading) {
                return;
            }
            loading = true;
        }

        SLogger.d("Start to load more data - songs");
        YTMRequest.loadMoreSongs(getItemType(), pageInfo, new YTReqListener<YTPageData>() {
            @Override
            public void onSuccess(YTPageData data) {
                handleResult(data, firstLoad);
            }

            @Override
            public void onError(String msg, int code, String errorJson) {
                // Only a failed first load shows the error view; a failed later page just clears
                // loading so the next scroll retries with the same pageInfo.
                if (firstLoad) {
                    ThreadUtils.runOnUiThread(() -> showStatusError());
                }

                loading = false;
            }

            private void showStatusError() {
                if (statusView != null) {
                    statusView.showError();
                }
            }
        });
    }

    private void handleResult(YTPageData pageData, boolean firstPage) {
        // Runs on the callback's thread. The paging state changes before the UI update is posted,
        // so the next scroll already uses the new cursor.
        hasMore = pageData.hasMore();
        loading = false;
        pageInfo = pageData.nextPageInfo;

        ThreadUtils.runOnUiThread(() -> {
            showPage(firstPage, pageData);
        });
    }

    /**
     * The continuation is cleared so the request starts from the first page of the browse target.
     */
    private void resetPageInfo() {
        pageInfo = new PageInfo();
        pageInfo.browseId = moreAction.browseId;
        pageInfo.params = moreAction.params;
        pageInfo.continuation = null;
    }

    private void showLoading() {
        if (statusView != null) {
            statusView.showLoading();
        }
    }

    @Override
    protected void onDestroy() {
        // adapter is null when onCreate finished early for a missing more action, since setupList
        // never ran. Otherwise the adapter's detach callback is called directly before the
        // activity is torn down.
        if (adapter != null) {
            adapter.onDetachedFromRecyclerView(recyclerView);
        }
        super.onDestroy();
    }
}
