/*
 * Hosts a tab strip over a swipe-disabled pager whose pages are search fragments, so one query can
 * be shown across several result sources. isFakeStatus() and the config's YT-search flag choose
 * both the page list and the tab titles, and the two must agree in length because the mediator
 * indexes the titles array by page position. doSearch stores the query and hands it to the current
 * page. Every page selection replays the stored query into the newly shown page and then forwards
 * the selection to an optional outside callback. Back presses go to the web-search page when it is
 * showing, and onYTSearchError falls back to that page.
 */
package com.galvalia.app.youtube.ui.view;

import app.resids.LayoutIds2;
import app.resids.StyleIds;
import app.resids.ViewIds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.DensityUtils;
import com.dalmelia.lib.uitls.SharePreferenceManager;
import com.dalmelia.lib.uitls.ThreadUtils;

import app.base.FragmentTabAdapter;
import search.BaseSearchFragment;
import search.LocalSongSearchFragment;
import search.SearchWebFragment;
import youtube.ui.fragment.YTPagedListFragment;
import youtube.ui.fragment.YTPagedVideoListFragment;
import youtube.ui.fragment.YTSearchResultFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Search results shown as pager pages under a tab strip, one fragment per page. The set of pages
 * depends on isFakeStatus() and Framework.getConfig().supportYTSearch().
 */
public class YTSearchResultPanel extends RelativeLayout {

    private ViewPager2 mViewPager;
    private TabLayout mTabLayout;
    /**
     * Outside listener set through setOnPageChangeCallback; only onPageSelected is forwarded to
     * it, after the new page has been given the stored query.
     */
    private ViewPager2.OnPageChangeCallback mOnPageChangeCallback;

    private FragmentTabAdapter mAdapter;
    private TabLayoutMediator mTabLayoutMediator;

    /**
     * Last query passed to doSearch, kept even when empty so that a later page switch replays it.
     */
    private String mQuery;

    public YTSearchResultPanel(Context context) {
        this(context, null);
    }

    public YTSearchResultPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(LayoutIds2.searchResultLayout, this);
        bindView(this);

        // The context must be a FragmentActivity or this cast throws. Each count or creation call
        // builds a fresh list from getAllFragments, so the count is that list's size and the
        // fragment handed out for a position is a new instance.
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
        String[] titles = getTitles();
        // titles is read once here and must have at least as many entries as there are pages,
        // since the tab at position n shows titles[n].
        mTabLayoutMediator = new TabLayoutMediator(mTabLayout, mViewPager, (TabLayout.Tab tab, int position) -> {
            tab.setText(titles[position]);
        });
        mTabLayoutMediator.attach();

        // Posted so it runs after the mediator has created the tab views. The strip's first child
        // is taken as the LinearLayout holding one view per tab, and each of those views gets a
        // 4dp margin on both sides.
        mTabLayout.post(() -> {
            ViewGroup tabContainerVG = (LinearLayout) mTabLayout.getChildAt(0);
            for (int i = 0; i < tabContainerVG.getChildCount(); i++) {
                View child = tabContainerVG.getChildAt(i);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
                lp.leftMargin = DensityUtils.dp2px(getContext(), 4f);
                lp.rightMargin = DensityUtils.dp2px(getContext(), 4f);
                child.setLayoutParams(lp);
                child.invalidate();
            }
        });

        // With a single page, as in fake status without YT search support, the strip is hidden.
        mTabLayout.setVisibility(mAdapter.getItemCount() > 1 ? VISIBLE : GONE);
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            private void searchForPage(int position) {
                // Replays the stored query into the page that just became current. embedVideoPlay
                // is always false on this path, and an empty stored query makes doSearch return
                // without touching the page.
                doSearch(mQuery, false);

                if (mOnPageChangeCallback != null) {
                    mOnPageChangeCallback.onPageSelected(position);
                }
            }

            @Override
            public void onPageSelected(int position) {
                ThreadUtils.runOnUiThread(() -> searchForPage(position));
            }
        });
        // Swiping is off, so pages change only through tab taps or setCurrentItem calls such as
        // the one in onYTSearchError.
        mViewPager.setUserInputEnabled(false);

        if (!isFakeStatus()) {
            // The search tip guide key is marked, with false, only outside fake status.
            SharePreferenceManager.markGuide("key_show_yt_search_tip", false);
        }
    }

    private void bindView(View root) {
        mViewPager = root.findViewById(ViewIds.viewPager);
        mTabLayout = root.findViewById(ViewIds.tabLayout);
    }

    /**
     * In fake status the order is web search, YT results, then local songs when YT search is
     * supported, and web search alone otherwise. In the normal case there are five pages, with web
     * search first and local songs last.
     */
    private List<Fragment> getAllFragments() {
        List<Fragment> fragmentList = new ArrayList<>();
        if (isFakeStatus()) {
            if (Framework.getConfig().supportYTSearch()) {
                fragmentList.add(new SearchWebFragment());
                fragmentList.add(new YTSearchResultFragment());
                fragmentList.add(new LocalSongSearchFragment());
            } else {
                fragmentList.add(new SearchWebFragment());
            }

            return fragmentList;
        }

        fragmentList.add(new SearchWebFragment());
        fragmentList.add(new YTSearchResultFragment());
        fragmentList.add(new YTPagedVideoListFragment());
        fragmentList.add(new YTPagedListFragment());
        fragmentList.add(new LocalSongSearchFragment());
        return fragmentList;
    }

    /**
     * Returns null when the adapter has no fragment at the current position or that fragment isn't
     * a BaseSearchFragment, so callers must check for null.
     */
    private BaseSearchFragment getCurrentFragment() {
        Fragment fragment = mAdapter.findFragmentAt(mViewPager.getCurrentItem());
        if (!(fragment instanceof BaseSearchFragment)) {
            return null;
        }

        return (BaseSearchFragment) fragment;
    }

    private String[] getTitles() {
        if (isFakeStatus()) {
            if (Framework.getConfig().supportYTSearch()) {
                return getResources().getStringArray(StyleIds.styleSecond);
            } else {
                return getResources().getStringArray(StyleIds.styleThird);
            }
        } else {
            return getResources().getStringArray(StyleIds.styleFirst);
        }
    }

    private boolean isFakeStatus() {
        // True only when the config reports fake status and the hosting activity wasn't started
        // with ignoreFakeStatus set to true.
        return Framework.getConfig().isFakeStatus() && !isFromOtherApp();
    }

    private boolean isFromOtherApp() {
        Context context = getContext();
        // A context that isn't an Activity counts as not coming from another app.
        if (!(context instanceof Activity)) {
            return false;
        }

        Intent intent = ((Activity) context).getIntent();
        if (intent == null) {
            return false;
        }

        return intent.getBooleanExtra("ignoreFakeStatus", false);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first key-down of a back press is routed; repeats and key-up events fall
        // through to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            BaseSearchFragment fragment = getCurrentFragment();
            if (fragment instanceof SearchWebFragment) {
                // The web page's own return value decides whether the event is consumed; other
                // page types never see the key here.
                return ((SearchWebFragment) fragment).handleBackKey(event);
            }
        }

        return super.dispatchKeyEvent(event);
    }

    public void doSearch(String query, boolean embedVideoPlay) {
        mQuery = query;
        if (TextUtils.isEmpty(query)) {
            return;
        }

        // Posted to the UI thread, so doSearch may be called from any thread. The current page is
        // looked up when the runnable runs, not when doSearch is called.
        ThreadUtils.runOnUiThread(() -> {
            BaseSearchFragment fragment = getCurrentFragment();
            if (fragment != null) {
                fragment.setQuery(query, embedVideoPlay);
            }
        });
    }

    public int getPagerPosition() {
        return mViewPager == null ? 0 : mViewPager.getCurrentItem();
    }

    /**
     * Returns the index of the first page whose fragment is a YTSearchResultFragment, or -1. In
     * fake status without YT search support no such page is built, so the result is -1.
     */
    public int getYTTabPosition() {
        int count = mAdapter.getItemCount();
        if (count <= 0) {
            return -1;
        }

        for (int i = 0; i < count; i++) {
            if (mAdapter.findFragmentAt(i) instanceof YTSearchResultFragment) {
                return i;
            }
        }

        return -1;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The mediator is nulled after detaching, so a second detach of this view skips it. Any
        // exception from detaching or from clearing the adapter is swallowed.
        try {
            if (mTabLayoutMediator != null) {
                mTabLayoutMediator.detach();
                mTabLayoutMediator = null;
            }
            mViewPager.setAdapter(null);
        } catch (Exception ignored) {

        }
    }

    /**
     * Hides the tabs and moves to the first page whose fragment is a SearchWebFragment, which is
     * position 0 in every list getAllFragments builds. If the page actually changes, the page
     * callback replays the stored query into it.
     */
    public void onYTSearchError() {
        if (mTabLayout == null || mViewPager == null) {
            return;
        }

        mTabLayout.setVisibility(GONE);
        int cnt = mAdapter.getItemCount();
        int targetIndex = -1;
        for (int i = 0; i < cnt; i++) {
            if (mAdapter.findFragmentAt(i) instanceof SearchWebFragment) {
                targetIndex = i;
                break;
            }
        }

        if (targetIndex != -1) {
            mViewPager.setCurrentItem(targetIndex);
        }
    }

    public void setOnPageChangeCallback(ViewPager2.OnPageChangeCallback onPageChangeCallback) {
        mOnPageChangeCallback = onPageChangeCallback;
    }
}
