/*
 * Shows search results for a keyword as a row of tabs over a pager, each page holding one result
 * fragment. doSearch shows loading, asks for the tabs available for the keyword, and on success
 * returns to the main thread. initFragments then builds one fragment for each supported item type
 * that has a matching tab, in a fixed order, and swaps in a new adapter and tab mediator.
 * mFragments is shared by the panel, the adapter and every lookup by position. The page on
 * display, whether first built or reached through a tab, is given the stored query.
 */
package com.galvalia.app.youtube.music.ui.view;

import res.LayoutIds;
import res.ResourceIds;
import res.StringRes;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import search.BaseSearchFragment;

import com.galvalia.app.youtube.api.model.YTMItem;
import com.galvalia.app.youtube.api.model.YTMSearchTab;
import com.galvalia.app.youtube.api.request.YTMRequest;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.app.youtube.api.util.YTStoreHelper;
import com.galvalia.app.youtube.music.ui.YTMusicSearchResultFragment;
import com.galvalia.app.youtube.music.ui.YTMusicSearchTabsFragment;
import com.galvalia.music.base.ui.view.MusicStatusView;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.DensityUtils;
import com.dalmelia.lib.uitls.ThreadUtils;
import youtube.nav.YtmItemNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * Must be inflated with a FragmentActivity as its context, because the adapter is built from a
 * cast of getContext().
 */
public class YTMusicSearchResultPanel extends RelativeLayout {

    private ViewPager2 mViewPager;
    private TabLayout mTabLayout;
    private TabLayoutMediator mTabLayoutMediator;
    private MusicStatusView musicStatusView;

    private SearchPagerAdapter mAdapter;
    /**
     * The same list object is handed to every SearchPagerAdapter, so its contents decide both the
     * page count and which fragment a position returns.
     */
    private List<BaseSearchFragment> mFragments = new ArrayList<>();
    /**
     * Last non-empty keyword passed to doSearch; used again by retry and whenever a page is
     * selected.
     */
    private String mQuery;

    public YTMusicSearchResultPanel(Context context) {
        this(context, null);
    }

    public YTMusicSearchResultPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(LayoutIds.searchResultPanel, this);

        bindView(this);

        // The first adapter wraps an empty list, so the pager shows no pages until a search
        // succeeds.
        mAdapter = new SearchPagerAdapter((FragmentActivity) getContext(), mFragments);
        mViewPager.setAdapter(mAdapter);
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Selecting a page gives that page's fragment the stored query, so each tab loads
                // on demand rather than all at once.
                if (getCurrentFragment() != null) {
                    getCurrentFragment().setQuery(mQuery, false);
                }
            }
        });
        // Retry repeats the search with the stored keyword; before any search it is null and
        // doSearch returns at once.
        musicStatusView.setOnRetryListener(() -> doSearch(mQuery));
        // Swiping is turned off, so pages change only through tab clicks or switchSearchTab.
        mViewPager.setUserInputEnabled(false);
    }

    private void bindView(View view) {
        mViewPager = view.findViewById(ResourceIds.viewPager);
        mTabLayout = view.findViewById(ResourceIds.tabLayout);
        musicStatusView = view.findViewById(ResourceIds.statusView);
    }

    /**
     * Every type except TOP gets a plain result fragment; TOP gets the tabs fragment and, only in
     * that case, the full tab list too. The type is stored under "searchType", which getName and
     * getFragmentPosition read back to tell pages apart.
     */
    private BaseSearchFragment createSearchFragment(YTMItem.YTMItemType ytmItemType, YTMSearchTab ytmRedirectSearchTab, List<YTMSearchTab> searchTabList) {
        BaseSearchFragment fragment;
        if (ytmItemType == YTMItem.YTMItemType.TOP) {
            fragment = new YTMusicSearchTabsFragment();
        } else {
            fragment = new YTMusicSearchResultFragment();
        }
        Bundle args = new Bundle();
        args.putSerializable("searchType", ytmItemType);
        args.putSerializable("searchTab", ytmRedirectSearchTab);
        if (ytmItemType == YTMItem.YTMItemType.TOP) {
            // Bundle.putSerializable needs a Serializable, hence the cast; it holds only while the
            // request returns an ArrayList.
            args.putSerializable("searchTabs", (ArrayList) searchTabList);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Derives the tab label from the fragment's "searchType" argument; a fragment with no
     * arguments or an unlisted type gets the default title. Strings come from the Framework
     * context, not the view's.
     */
    public String getName(Fragment fragment) {
        if (fragment.getArguments() != null) {
            YTMItem.YTMItemType ytmSearchTabType = (YTMItem.YTMItemType) fragment.getArguments().getSerializable("searchType");
            if (YTMItem.YTMItemType.TOP == ytmSearchTabType) {
                return Framework.getContext().getString(StringRes.top);
            } else if (YTMItem.YTMItemType.SONG == ytmSearchTabType) {
                return Framework.getContext().getString(StringRes.songs);
            } else if (YTMItem.YTMItemType.VIDEO == ytmSearchTabType) {
                return Framework.getContext().getString(StringRes.videos);
            } else if (YTMItem.YTMItemType.ARTIST == ytmSearchTabType) {
                return Framework.getContext().getString(StringRes.artists);
            } else if (YTMItem.YTMItemType.ALBUM == ytmSearchTabType) {
                return Framework.getContext().getString(StringRes.albums);
            } else if (YTMItem.YTMItemType.PLAYLIST == ytmSearchTabType) {
                return Framework.getContext().getString(StringRes.playlists);
            } else if (YTMItem.YTMItemType.PLAYLIST_C == ytmSearchTabType) {
                return Framework.getContext().getString(StringRes.playlistC);
            } else if (YTMItem.YTMItemType.PODCAST == ytmSearchTabType) {
                return Framework.getContext().getString(StringRes.podcasts);
            } else if (YTMItem.YTMItemType.EPISODES == ytmSearchTabType) {
                return Framework.getContext().getString(StringRes.episodes);
            }
        }
        return Framework.getContext().getString(StringRes.defaultTabTitle);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching drops the mediator, the adapter and all fragments, so if the view is attached
        // again it shows an empty pager until the next doSearch.
        super.onDetachedFromWindow();
        if (mTabLayoutMediator != null) {
            mTabLayoutMediator.detach();
            mTabLayoutMediator = null;
        }
        mViewPager.setAdapter(null);
        mFragments.clear();
    }

    private BaseSearchFragment getCurrentFragment() {
        // With no fragments there is no current page, and callers must handle null.
        if (CollectionUtils.isEmpty(mFragments)) {
            return null;
        }

        return mFragments.get(mViewPager.getCurrentItem());
    }

    /**
     * Only these five types move the pager. The first four go to fixed positions from 1 to 4, and
     * artist goes to its own page when one exists. Any other type leaves the current page.
     */
    public void switchSearchTab(YTMItem.YTMItemType searchTabType) {
        if (searchTabType == YTMItem.YTMItemType.SONG) {
            mViewPager.setCurrentItem(1);
        } else if (searchTabType == YTMItem.YTMItemType.VIDEO) {
            mViewPager.setCurrentItem(2);
        }

        if (searchTabType == YTMItem.YTMItemType.ALBUM) {
            mViewPager.setCurrentItem(3);
        }

        if (searchTabType == YTMItem.YTMItemType.PLAYLIST) {
            mViewPager.setCurrentItem(4);
        }

        if (searchTabType == YTMItem.YTMItemType.ARTIST) {
            // Artist is looked up because its index shifts with which earlier types got a page;
            // for example pages for TOP, SONG and ARTIST put it at 2. A result of -1 means there
            // is no artist page, and the pager stays put.
            int position = getFragmentPosition(searchTabType);
            if (position >= 0) {
                mViewPager.setCurrentItem(position);
            }
        }
    }

    /**
     * Returns the index of the first fragment whose "searchType" is this type, or -1 when none
     * matches.
     */
    private int getFragmentPosition(YTMItem.YTMItemType itemType) {
        for (int i = 0; i < mFragments.size(); i++) {
            Bundle args = mFragments.get(i).getArguments();
            if (args != null && args.getSerializable("searchType") == itemType) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first tab with this search type, or null when the list is null, empty or has no
     * match.
     */
    private YTMSearchTab getSearchTab(YTMItem.YTMItemType itemType, List<YTMSearchTab> tabList) {
        if (CollectionUtils.isEmpty(tabList)) {
            return null;
        }
        for (YTMSearchTab tab : tabList) {
            if (tab.searchType == itemType) {
                return tab;
            }
        }
        return null;
    }

    private String getTabTitle(int position) {
        // The mediator may ask for a position past the list, and that position gets the default
        // title instead of an index error.
        if (mFragments.size() > position) {
            return getName(mFragments.get(position));
        }

        return getContext().getString(StringRes.defaultTabTitle);
    }

    private void initFragments(List<YTMSearchTab> tabList) {
        // Fragments from any earlier search are dropped, so each successful search rebuilds every
        // page from scratch.
        mFragments.clear();

        List<YTMItem.YTMItemType> types = new ArrayList<>();
        types.add(YTMItem.YTMItemType.TOP);
        types.add(YTMItem.YTMItemType.SONG);
        types.add(YTMItem.YTMItemType.VIDEO);
        types.add(YTMItem.YTMItemType.ALBUM);
        types.add(YTMItem.YTMItemType.PLAYLIST);
        types.add(YTMItem.YTMItemType.PLAYLIST_C);
        types.add(YTMItem.YTMItemType.ARTIST);
        // PODCAST and EPISODES are tried only when supportPodcast holds; otherwise they never get
        // a page, even if the server sends those tabs.
        if (supportPodcast()) {
            types.add(YTMItem.YTMItemType.PODCAST);
            types.add(YTMItem.YTMItemType.EPISODES);
        }

        // Order in types is page order, and a type gets a page only if the server sent a tab for
        // it. For example, tabs for SONG, TOP and ARTIST give pages TOP, SONG, ARTIST at 0, 1 and
        // 2.
        for (YTMItem.YTMItemType itemType : types) {
            YTMSearchTab ytmRedirectSearchTab = getSearchTab(itemType, tabList);
            if (ytmRedirectSearchTab != null) {
                mFragments.add(createSearchFragment(itemType, ytmRedirectSearchTab, tabList));
            }
        }


        // A new adapter is set even though the list object is the same, so the pager drops the old
        // fragments and asks again for the count and the pages.
        mAdapter = new SearchPagerAdapter((FragmentActivity) getContext(), mFragments);
        mViewPager.setAdapter(mAdapter);

        // The old mediator is detached first so only one mediator links the tab row to the pager.
        if (mTabLayoutMediator != null) {
            mTabLayoutMediator.detach();
        }
        mTabLayoutMediator = new TabLayoutMediator(mTabLayout, mViewPager,
                (tab, position) -> tab.setText(getTabTitle(position)));
        mTabLayoutMediator.attach();
        // Posted so it runs after the mediator has made the tabs. It treats the TabLayout's first
        // child as a LinearLayout holding one view per tab, and gives each tab 4dp of margin on
        // both sides.
        mTabLayout.post(() -> {
            LinearLayout tabStrip = (LinearLayout) mTabLayout.getChildAt(0);
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                View tabView = tabStrip.getChildAt(i);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                layoutParams.leftMargin = DensityUtils.dp2px(getContext(), 4.0F);
                layoutParams.rightMargin = DensityUtils.dp2px(getContext(), 4.0F);
                tabView.setLayoutParams(layoutParams);
                tabView.invalidate();
            }
        });
    }

    private void dismissLoading() {
        if (musicStatusView != null) {
            musicStatusView.dismissLoading();
        }
    }

    private void showLoading() {
        if (musicStatusView != null) {
            musicStatusView.showLoading();
        }
    }

    private void onLoadSuccess(List<YTMSearchTab> tabList) {
        // Sets the current fragment's query directly, since building a new adapter gives no
        // page-selected callback to do it.
        initFragments(tabList);
        BaseSearchFragment fragment = getCurrentFragment();
        // No fragment means none of the returned tabs matched a supported type, which is shown as
        // an error rather than an empty pager.
        if (fragment == null) {
            dismissLoading();
            if (musicStatusView != null) {
                musicStatusView.showError();
            }
            return;
        }
        fragment.setQuery(mQuery, false);
        dismissLoading();
    }

    private boolean supportPodcast() {
        // Both checks must pass: the companion app must be installed and the stored podcast list
        // must be non-empty.
        return YtmItemNavigator.hasCompanionAppInstalled() && !CollectionUtils.isEmpty(YTStoreHelper.getPodcastList());
    }

    public void doSearch(String keyword) {
        // A null or empty keyword is ignored and keeps the earlier query and results.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        mQuery = keyword;
        showLoading();

        // Each result is handed to the main thread before any view work, whichever thread the
        // listener is called on.
        YTMRequest.getSearchTabs(keyword, new YTReqListener() {
            @Override
            public void onSuccess(Object result) {
                handleResult((List<YTMSearchTab>) result);
            }

            @Override
            public void onError(String url, int errorCode, String errorMessage) {
                ThreadUtils.runOnUiThread(() -> showError());
            }

            public void handleResult(List<YTMSearchTab> tabList) {
                // A successful call with no tabs takes the same path as a failed request, showing
                // the error state.
                if (CollectionUtils.isEmpty(tabList)) {
                    onError(null, -1, "empty content");
                    return;
                }
                ThreadUtils.runOnUiThread(() -> showSuccess(tabList));
            }

            private void showSuccess(List<YTMSearchTab> tabList) {
                onLoadSuccess(tabList);
            }

            private void showError() {
                if (musicStatusView != null) {
                    musicStatusView.showError();
                }
            }
        });
    }

    /**
     * Serves the fragments built ahead of time in the shared list, so createFragment returns the
     * existing instance at that position, not a new one.
     */
    private class SearchPagerAdapter extends FragmentStateAdapter {

        private List fragments;

        public SearchPagerAdapter(@NonNull FragmentActivity fragmentActivity, List fragments) {
            super(fragmentActivity);
            this.fragments = fragments;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return (Fragment) fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }
    }
}
