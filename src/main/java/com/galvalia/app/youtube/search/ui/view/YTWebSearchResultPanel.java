/*
 * Hosts search result pages in a ViewPager2 with tabs and passes the current query to whichever
 * page is showing. When the config is in review mode or lacks YT search, there is a single
 * web-search page; otherwise there are web, YT list and local song pages, and tabs appear only
 * with more than one page. Swiping is disabled, so pages change through the tabs, and each page
 * change re-runs the stored query on the newly selected fragment. The back key goes to the web
 * fragment first.
 */
package com.galvalia.app.youtube.search.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import search.BaseSearchFragment;
import search.LocalSongSearchFragment;
import search.YTSearchListFragment;
import search.YTWebSearchFragment;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.torlabex.download.engine.util.YoutubeIdHelper;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.DensityUtils;
import com.dalmelia.lib.uitls.ThreadUtils;

import app.base.FragmentTabAdapter;

import java.util.ArrayList;
import java.util.List;

import p3.LayoutIds;
import p3.LayoutIds2;
import p3.ViewIds;

public class YTWebSearchResultPanel extends RelativeLayout {

    private ViewPager2 mViewPager;
    private TabLayout mTabLayout;
    private FragmentTabAdapter mAdapter;
    private TabLayoutMediator mTabLayoutMediator;

    private String mQuery;
    private Bundle mExtra;
    /**
     * This default is overwritten in the constructor before anything reads it.
     */
    private boolean mShowFakeUI = true;

    public YTWebSearchResultPanel(Context context) {
        this(context, null);
    }

    public YTWebSearchResultPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context)
                .inflate(LayoutIds2.webSearchResultPanel, this);
        bindView(this);

        // This must be set before the adapter is created, since getAllFragments reads it for both
        // the page count and the pages.
        mShowFakeUI = Framework.getConfig().isReview() || !Framework.getConfig().supportYTSearch();
        // Each call builds a fresh fragment list, so the count and the page created at a position
        // both follow mShowFakeUI.
        mAdapter = new FragmentTabAdapter((FragmentActivity) getContext()) {
            @Override
            public int getItemCount() {
                return getAllFragments().size();
            }

            @Override
            protected Fragment createFragmentAt(int position) {
                return getAllFragments().get(position);
            }
        };
        mViewPager.setAdapter(mAdapter);

        // This is 1 or 3, depending on mShowFakeUI.
        int tabNum = mAdapter.getItemCount();
        mTabLayout.setVisibility(tabNum > 1 ? VISIBLE : GONE);
        if (tabNum > 1) {
            // Titles are indexed by page position, so each array needs at least as many entries as
            // there are pages.
            final String[] titles = getTitles();
            mTabLayoutMediator = new TabLayoutMediator(mTabLayout, mViewPager, (tab, position) -> {
                tab.setText(titles[position]);
            });
            mTabLayoutMediator.attach();
            // The change is posted so the tab views exist before it runs. Child 0 of the TabLayout
            // is the strip that holds them, and each tab gets a 4dp margin on both sides.
            mTabLayout.post(() -> {
                ViewGroup tabStrip = (LinearLayout) mTabLayout.getChildAt(0);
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
        // Switching pages re-applies mQuery to the new page with forcePlay false. Before any
        // search, mQuery is empty and doSearch returns early.
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                ThreadUtils.runOnUiThread(() -> {
                    searchCurrentQuery();
                });
            }

            private void searchCurrentQuery() {
                doSearch(mQuery, false);
            }
        });
        // Users cannot swipe between pages; only tab selection changes them.
        mViewPager.setUserInputEnabled(false);

        YoutubeIdHelper.init();
    }

    private void bindView(View view) {
        mViewPager = view.findViewById(ViewIds.viewPager);
        mTabLayout = view.findViewById(ViewIds.tabLayout);
    }

    private List<Fragment> getAllFragments() {
        List<Fragment> result = new ArrayList<>();
        if (mShowFakeUI) {
            result.add(new YTWebSearchFragment());
        } else {
            result.add(new YTWebSearchFragment());
            result.add(new YTSearchListFragment());
            result.add(new LocalSongSearchFragment());
        }
        return result;
    }

    /**
     * Returns null when the page has not been created yet or is not a BaseSearchFragment.
     */
    private BaseSearchFragment getCurrentFragment() {
        Fragment fragment = mAdapter.findFragmentAt(mViewPager.getCurrentItem());
        if (!(fragment instanceof BaseSearchFragment)) {
            return null;
        }

        return (BaseSearchFragment) fragment;
    }

    private String[] getTitles() {
        if (mShowFakeUI) {
            return getResources().getStringArray(LayoutIds.fakeUiTitles);
        }

        return getResources().getStringArray(LayoutIds.tabTitles);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first back-key press is offered to the web fragment, and its result decides
        // whether the event is consumed; anything else dispatches normally.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            BaseSearchFragment fragment = getCurrentFragment();
            if (fragment instanceof YTWebSearchFragment) {
                return ((YTWebSearchFragment) fragment).handleBackKey(event);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The query is stored even when empty, so later page changes use it. The extra bundle is
     * applied again as arguments on every search, before the query is set on the current fragment
     * on the UI thread.
     */
    public void doSearch(String query, boolean forcePlay) {
        mQuery = query;
        if (TextUtils.isEmpty(mQuery)) {
            return;
        }

        ThreadUtils.runOnUiThread(() -> {
            BaseSearchFragment fragment = getCurrentFragment();
            if (fragment != null) {
                if (mExtra != null) {
                    fragment.setArguments(mExtra);
                }
                fragment.setQuery(query, forcePlay);
            }
        });
    }

    /**
     * Detaches the tab mediator and clears the pager adapter, ignoring any exception raised during
     * this teardown.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            if (mTabLayoutMediator != null) {
                mTabLayoutMediator.detach();
                mTabLayoutMediator = null;
            }
            mViewPager.setAdapter(null);
        } catch (Exception e) {}
    }

    /**
     * Takes effect on the next doSearch call.
     */
    public void setExtra(Bundle extra) {
        mExtra = extra;
    }
}
