/*
 * Shows hidden media in two ViewPager2 pages, videos (mediaType 0) first and then music (mediaType
 * 2), each a HiddenMediaFragment. onCreate binds the pager and tabs. setupPager then installs the
 * adapter, links the tab titles through a TabLayoutMediator and, once the tabs exist, gives each
 * tab a 4 dp margin on both sides. The mediator is detached in onDestroy.
 */
package com.galvalia.music.base.ui;

import app.player.fragment.HiddenMediaFragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.dalmelia.lib.uitls.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import app.base.FragmentTabAdapter;
import app.base.ToolbarBaseActivity;
import app.resources.ArrayIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import resources.ViewIds;

public class HiddenFilesActivity extends ToolbarBaseActivity {

    private ViewPager2 viewPager;
    private TabLayout tabLayout;
    private TabLayoutMediator tabMediator;
    private FragmentTabAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.hiddenFilesLayout);
        initViews();
        setTitleRes(StringIds.hiddenFilesTitle);
        setupPager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The mediator is null only when no tab titles were found, because it is created just in
        // that case.
        if (tabMediator != null) {
            tabMediator.detach();
            tabMediator = null;
        }
    }

    private void initViews() {
        viewPager = findViewById(ViewIds.viewPager);
        tabLayout = findViewById(ViewIds.tabLayout);
    }

    /**
     * Each call builds a new list of new fragments that differ only in the mediaType argument, 0
     * and then 2.
     */
    private List createFragments() {
        List fragments = new ArrayList();
        
        HiddenMediaFragment videoFragment = new HiddenMediaFragment();
        Bundle videoArgs = new Bundle();
        videoArgs.putInt("mediaType", 0);
        videoFragment.setArguments(videoArgs);
        fragments.add(videoFragment);
        
        HiddenMediaFragment musicFragment = new HiddenMediaFragment();
        Bundle musicArgs = new Bundle();
        musicArgs.putInt("mediaType", 2);
        musicFragment.setArguments(musicArgs);
        fragments.add(musicFragment);
        
        return fragments;
    }

    private String[] getTabTitles() {
        return getResources().getStringArray(ArrayIds.tabTitles);
    }

    private void setupPager() {
        pagerAdapter = new FragmentTabAdapter(this) {
            @Override
            public int getItemCount() {
                // Each call rebuilds the list only to count it, so the page count is always two.
                return createFragments().size();
            }

            @Override
            protected Fragment createFragmentAt(int position) {
                // Position 0 yields a new video fragment and position 1 a new music fragment.
                return (Fragment) createFragments().get(position);
            }
        };
        viewPager.setAdapter(pagerAdapter);
        String[] tabTitles = getTabTitles();
        // Without titles the pages still work, but the tabs are not linked to the pager.
        if (tabTitles != null && tabTitles.length > 0) {
            tabMediator = new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> setTabTitle(tabTitles, tab, position));
            tabMediator.attach();
        }
        // Posted so it runs once the tab views have been added to the layout.
        tabLayout.post(() -> adjustTabMargins());
    }

    private void adjustTabMargins() {
        if (tabLayout != null) {
            // Relies on the TabLayout's first child being the LinearLayout that holds one view per
            // tab.
            LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                View tabView = tabStrip.getChildAt(i);
                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                int margin = DensityUtils.dp2px(getContext(), 4.0F);
                p.leftMargin = margin;
                p.rightMargin = margin;
                tabView.setLayoutParams(p);
                tabView.invalidate();
            }
        }
    }

    private static void setTabTitle(String[] titles, TabLayout.Tab tab, int position) {
        // titles needs an entry for each page position, here indexes 0 and 1.
        tab.setText(titles[position]);
    }
}
