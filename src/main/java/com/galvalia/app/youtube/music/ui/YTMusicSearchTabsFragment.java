/*
 * Turns the search tabs passed as arguments into one list headed by the top result. reload, run
 * from onViewCreated, reads the tabs, and the first tab of the TOP type supplies the items. Its
 * first item becomes a header view, and the rest fill a result adapter; a header wrapper joins the
 * two. Other tabs are not rendered here.
 */
package com.galvalia.app.youtube.music.ui;

import res.ResourceIds;
import res.LayoutIds;
import adapter.SearchResultAdapter;
import adapter.HeaderAdapterWrapper;
import search.BaseSearchFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTMItem;
import com.galvalia.app.youtube.api.model.YTMSearchTab;
import com.galvalia.app.youtube.music.ui.view.YTMSearchTopResultView;
import com.google.android.gms.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class YTMusicSearchTabsFragment extends BaseSearchFragment {

    private RecyclerView recyclerView;
    private SearchResultAdapter adapter;

    @Override
    public boolean isReady() {
        // Ready once the tabs argument has been supplied.
        return getArguments().getSerializable("searchTabs") != null;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.searchTabsFragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        reload();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter exists only after a top result was shown; without one there is nothing to
        // detach.
        if (adapter != null) {
            adapter.onDetachedFromRecyclerView(recyclerView);
        }
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(ResourceIds.recyclerView);
    }

    @Override
    public void reload() {
        ArrayList<YTMSearchTab> tabs = (ArrayList<YTMSearchTab>) getArguments().getSerializable("searchTabs");
        // A missing or empty tab list leaves the list view without an adapter.
        if (CollectionUtils.isEmpty(tabs)) {
            return;
        }
        renderTabs(tabs);
    }

    private void showTopResult(List<YTMItem> top) {
        // Empty or missing content also leaves the list without an adapter.
        if (CollectionUtils.isEmpty(top)) {
            return;
        }
        // The first item is shown as a header, the rest as a list below it
        YTMSearchTopResultView topResultView = new YTMSearchTopResultView(getContext());
        topResultView.update(top.get(0));
        topResultView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        List<YTMItem> items = new ArrayList<>();
        // For example, four items give one header and a list of three, and a single item gives a
        // header over an empty list. The sublist is copied so the adapter does not hold a view
        // onto the tab's own list.
        if (top.size() > 1) {
            items.addAll(new ArrayList<>(top.subList(1, top.size())));
        }
        adapter = new SearchResultAdapter(getContext(), items);
        HeaderAdapterWrapper wrapper = new HeaderAdapterWrapper(adapter);
        wrapper.addHeaderView(topResultView);
        recyclerView.setAdapter(wrapper);
    }

    private void findTopTabResult(List<YTMSearchTab> tabs) {
        // Tabs are scanned in order, and only the first TOP tab is used, even if more follow.
        for (YTMSearchTab tab : tabs) {
            if (tab.searchType == YTMItem.YTMItemType.TOP) {
                showTopResult(tab.content);
                break;
            }
        }
    }

    private void renderTabs(List<YTMSearchTab> tabs) {
        findTopTabResult(tabs);
    }
}
