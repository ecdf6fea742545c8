/*
 * Runs a RecyclerView list that loads pages on a background executor and applies them on the UI
 * thread. A first load resets paging and replaces the adapter items. Scrolling past the midpoint
 * of the loaded items asks for the next page, and a loading flag keeps only one fetch in flight at
 * a time. Subclasses supply the query through queryPage and supply the header, footer and empty
 * views, which are attached to a wrapper around the song adapter as results arrive. A change on
 * the watched content URIs triggers a full reload, and that registration is removed in
 * onDestroyView.
 */
package app.library.ui2;

import app.base.LazyLoadFragment;
import app.ui.adapter.SongListAdapter;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicContract;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ListenerRegistry;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;

import adapter.HeaderAdapterWrapper;

import java.util.ArrayList;
import java.util.List;

import permission.PermissionUtils;

import resources.AppIds;
import resources.AppLayouts;

/**
 * 通用分页滚动列表基类。
 * 封装了RecyclerView初始化、分页加载、空视图与头部视图拼装等重复逻辑，
 * 由子类只需提供数据查询与内容构建方法即可快速搭建一个可滚动的音乐列表页。
 * <p>
 * 抽象概念：
 * - 列表视图：由 RecyclerView 承载的音乐条目集合
 * - 头部视图：位于列表顶部的自定义内容，常用于放置快捷入口或说明文字
 * - 空视图：列表为空时展示的占位布局
 */
public abstract class PagedRecyclerFragment extends LazyLoadFragment {
    private RecyclerViewForEmpty recyclerView;
    private ViewGroup emptyContainer;
    protected SongListAdapter adapter;
    private LinearLayoutManager layoutManager;
    private HeaderAdapterWrapper loadMoreAdapter;
    /**
     * The row count requested per query. Follow-up pages use 30, and a full reload enlarges it to
     * cover what is already shown.
     */
    private int pageSize = 30;
    /**
     * Set from the last PageResult. Once it is false, scrolling no longer asks for pages.
     */
    private boolean hasMoreData = true;
    /**
     * Set under synchronized(this) in loadInBackground and cleared on the UI thread in
     * applyResult.
     */
    private boolean loading = false;
    protected int sortOrder = 0;
    /**
     * Zero-based page number read by queryPage. It is advanced only when a result reports more
     * data.
     */
    protected int pageIndex = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the views exist, so the first query already uses the subclass's starting
        // order.
        sortOrder = getInitialSortOrder();
    }

    @Override
    public void onDestroyView() {
        // The same reloadTask instance that was registered in onViewCreated must be passed here
        // for the unregister to match.
        ListenerRegistry.getInstance().unregister(getContext(), reloadTask);
        if (adapter != null) {
            adapter.onDetachedFromRecyclerView(recyclerView);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null until the first result has been applied, because the empty view is created lazily
        // in applyResult.
        View view = recyclerView.getEmptyView();
        if (view != null) {
            onEmptyViewAttached(view);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        adapter = new SongListAdapter(getContext(), new ArrayList<>());
        adapter.setLineMode(getSpanCount());
        // Receives the header count; loadData sets it again before every load.
        adapter.setSortMode(getHeaderCount());
        adapter.setDialogMode(getItemType());
        recyclerView.setLayoutManager(layoutManager);
        // The wrapper holds the header and footer views around the song adapter.
        loadMoreAdapter = new HeaderAdapterWrapper(adapter);
        recyclerView.setAdapter(loadMoreAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (hasMoreData && !loading && canLoadMore()) {
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    // For example, with 60 loaded items the next page is requested once the last
                    // visible position passes 30. The position counts the wrapper's header, while
                    // the item count does not.
                    boolean loadMore = lastVisibleItem > (adapter.getItemCount() / 2);
                    if (loadMore) {
                        loadData(false);
                    }
                }
            }
        });
        loadData(true);
        // 绑定本地媒体库变化监听，避免手动刷新
        ListenerRegistry.getInstance().register(getContext(), reloadTask, 50L, getWatchUris());
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @LayoutRes
    protected int getLayoutResId() {
        return AppLayouts.fragment_song_list;
    }

    protected int getSpanCount() {
        return 2;
    }

    protected int getItemType() {
        return 0;
    }

    protected int getPageSize() {
        return pageSize;
    }

    /**
     * 查询分页数据的抽象方法。子类需根据传入的参数返回封装好的 {@link PageResult}。
     */
    protected abstract PageResult queryPage(@Nullable Bundle args);

    private Runnable reloadTask = new ListenerRegistry.Task() {
        @Override
        public void run() {
            postRefresh();
        }
    };

    private void bindViews(@NonNull View root) {
        recyclerView = root.findViewById(AppIds.recycler_view);
        emptyContainer = root.findViewById(AppIds.loading_container);
    }

    private void refresh() {
        loadData(true);
    }

    private void postRefresh() {
        // loadData touches views and the adapter, so reloads coming from the listener or from a
        // sort change are posted to the UI thread.
        ThreadUtils.runOnUiThread(() -> refresh());
    }

    protected boolean canLoadMore() {
        return true;
    }

    private void hideEmptyView() {
        if (emptyContainer != null) {
            emptyContainer.setVisibility(View.GONE);
        }
    }

    private void showEmptyView() {
        if (emptyContainer != null) {
            emptyContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 切换列表排序方式并触发刷新。
     */
    protected void changeSortOrder(int newSortOrder) {
        sortOrder = newSortOrder;
        postRefresh();
    }

    /**
     * 子类通过返回 Uri 数组指定需要监听的音乐数据变化范围。
     */
    protected Uri[] getWatchUris() {
        return new Uri[]{MusicContract.CONTENT_URI};
    }

    public static class PageResult {
        /**
         * The defaults give an empty page with no more data; fetchPage uses them when media
         * permission is missing.
         */
        public List items = new ArrayList();
        public boolean hasMore = false;

        public PageResult() {
        }

        public PageResult(List items, boolean hasMore) {
            this.items = items;
            this.hasMore = hasMore;
        }
    }

    public List getItems() {
        // Returns a copy, so callers can shuffle or cache it without touching the adapter.
        return new ArrayList(adapter.getItems());
    }

    /**
     * 子类自定义头部视图，若无需求可返回 null。
     */
    @Nullable
    protected abstract View createHeaderView();

    /**
     * 子类可覆盖提供空视图。
     */
    @Nullable
    protected View createEmptyView() {
        return LayoutInflater.from(getContext()).inflate(AppLayouts.layout_empty, null);
    }

    /**
     * 提供初始排序方式，默认从 0 开始。
     */
    protected int getInitialSortOrder() {
        return 0;
    }

    /**
     * 页面恢复时对空视图的回调。
     */
    protected void onEmptyViewAttached(@NonNull View emptyView) {
    }

    /**
     * 头部视图初始化完成后的回调。
     */
    protected void onViewAttached(@NonNull View header) {
    }

    /**
     * 数据加载完成后的回调。
     */
    protected void onDataLoaded() {
    }

    protected int getHeaderCount() {
        return 0;
    }

    /**
     * 子类可提供页脚视图，默认无。
     */
    @Nullable
    protected View createFooterView() {
        return null;
    }

    private void loadData(boolean first) {
        // The loading container is shown only when a reload starts on an empty list, so refreshing
        // a filled list does not cover it.
        if (first && adapter.getItemCount() == 0) {
            showEmptyView();
        }
        adapter.setSortMode(getHeaderCount());
        if (first) {
            hasMoreData = true;
            pageIndex = 0;
            // A reload fetches what is already loaded plus one page as page 0, so items the user
            // scrolled through stay. For example, with 75 items shown it asks for 105 rows.
            pageSize = adapter.getItemCount() + 30;
        } else {
            pageSize = 30;
        }
        TaskExecutor.execute(() -> loadInBackground(first), true);
    }

    private void loadInBackground(boolean first) {
        // The check and the set happen under one lock, so two loads never fetch at once. A load
        // that finds one already running is dropped, not queued.
        synchronized (this) {
            if (loading) {
                return;
            }
            loading = true;
        }

        PageResult result = fetchPage(getArguments());
        ThreadUtils.runOnUiThread(() -> applyResult(result, first));
    }

    protected PageResult fetchPage(@Nullable Bundle arguments) {
        PageResult result;
        // Without media permission an empty result with hasMore false is used, which stops further
        // paging.
        boolean hasPermission = PermissionUtils.hasMediaPermission(Framework.getContext());
        if (hasPermission) {
            result = queryPage(arguments);
        } else {
            result = new PageResult();
        }
        return result;
    }

    private void applyResult(PageResult result, boolean first) {
        // If the fragment or activity is gone, the result is thrown away. loading is still cleared
        // so later loads are not blocked.
        if (getContext() == null || recyclerView == null || !ThreadUtils.isActivityAlive(getContext())) {
            loading = false;
            return;
        }

        // The empty view is created only once, when the first result arrives.
        if (!recyclerView.hasSetEmptyView()) {
            View view = createEmptyView();
            recyclerView.setEmptyView(view);
        }
        // The header is added only when items exist, and only if none has been added yet.
        if (!loadMoreAdapter.hasHeader() && !CollectionUtils.isEmpty(result.items)) {
            View header = createHeaderView();
            if (header != null) {
                loadMoreAdapter.addHeader(header);
            }
        }
        // An empty reload removes the header, so the empty view shows on its own.
        if (CollectionUtils.isEmpty(result.items) && first && loadMoreAdapter.hasHeader()) {
            loadMoreAdapter.removeHeader();
        }
        // A footer is requested only on a reload that returned items.
        if (first && !CollectionUtils.isEmpty(result.items)) {
            View footer = createFooterView();
            if (footer != null) {
                loadMoreAdapter.addFooter(footer);
            }
        }
        if (first) {
            adapter.replaceItems(result.items);
        } else {
            adapter.appendItems(result.items);
        }
        if (!CollectionUtils.isEmpty(result.items)) {
            if (loadMoreAdapter.hasHeader()) {
                // Lets the subclass refresh header content, such as the song count, after the
                // items change.
                onViewAttached(loadMoreAdapter.getHeaderView());
            }
        }
        hideEmptyView();
        hasMoreData = result.hasMore;
        if (hasMoreData) {
            // Advances only when more rows remain, so the next scroll load asks for the following
            // page.
            pageIndex++;
        }
        loading = false;
        // loading is cleared first so this request is not dropped. A page that was entirely
        // filtered out adds no rows that could trigger a scroll, so the next page is requested at
        // once.
        if (hasMoreData && CollectionUtils.isEmpty(result.items)) {
            loadData(false);
        }
        // Called after every applied result, including empty ones, but not when the result was
        // discarded above.
        onDataLoaded();
    }
}
