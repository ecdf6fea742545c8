/*
 * Hosts pages in a ViewPager2, with an optional tab row and an optional header, as an activity
 * whose subclasses supply the pages and tab titles. onCreate sets up the views in a fixed order,
 * lets the subclass fill items, then gives items to TabPagerAdapter and links the tabs to the
 * pager. The items list is the shared state: the adapter, getCurrentPage and the tab titles all
 * use the same page index.
 */
package app.vault.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.dalmelia.lib.uitls.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import app.base.LazyLoadFragment;
import app.base.ToolbarBaseActivity;
import app.vault.VaultLayoutIds;
import app.vault.VaultViewIds;

public abstract class TabbedPagerFragment extends ToolbarBaseActivity {

    protected ViewPager2 pager;
    private TabLayout tabLayout;
    private ViewGroup tabContainer;
    View headerView;
    private TabPagerAdapter adapter;
    private TabLayoutMediator tabMediator;
    /**
     * Page instances in pager order. loadItems fills it before the adapter exists, and
     * TabPagerAdapter reads it live, so its size is the page count.
     */
    protected List items = new ArrayList<>();

    private void bindViews() {
        pager = findViewById(VaultViewIds.pagerView);
        tabLayout = findViewById(VaultViewIds.tabLayoutView);
        tabContainer = findViewById(VaultViewIds.tabContainerView);
    }

    /**
     * The mediator calls this once per page, so getTabTitles must return at least as many titles
     * as items holds.
     */
    private void configureTab(TabLayout.Tab tab, int position) {
        tab.setText(getTabTitles()[position]);
    }

    /**
     * Puts 4 dp on both sides of each tab view in the first child strip, so neighbouring tabs end
     * up 8 dp apart.
     */
    private void adjustTabMargins() {
        ViewGroup tabStrip = (LinearLayout) tabLayout.getChildAt(0);
        for (int i = 0; i < tabStrip.getChildCount(); ++i) {
            View tab = tabStrip.getChildAt(i);
            ViewGroup.MarginLayoutParams params = (LinearLayout.LayoutParams) tab.getLayoutParams();
            params.leftMargin = DensityUtils.dp2px(getContext(), 4f);
            params.rightMargin = DensityUtils.dp2px(getContext(), 4f);
            tab.setLayoutParams(params);
            tab.invalidate();
        }
    }

    protected boolean isScrollableTabMode() {
        return false;
    }

    /**
     * Casts the entry at the pager's current index, so this works only if every page is a
     * LazyLoadFragment.
     */
    protected LazyLoadFragment getCurrentPage() {
        return (LazyLoadFragment) items.get(pager.getCurrentItem());
    }

    protected abstract String[] getTabTitles();

    /**
     * -1 means no header; onCreate checks for exactly this value.
     */
    protected int getHeaderLayoutId() {
        return -1;
    }

    protected abstract void loadItems(List items);

    protected void onViewsReady() {
    }

    protected boolean isUserInputEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(VaultLayoutIds.tabbedLayout);
        bindViews();
        int headerLayoutId = getHeaderLayoutId();
        if (headerLayoutId != -1) {
            // Inflated without attaching, so headerView is the header itself; then added to
            // tabContainer.
            headerView = LayoutInflater.from(this).inflate(headerLayoutId, tabContainer, false);
            tabContainer.addView(headerView);
        }
        onViewsReady();
        // 隐藏阴影效果
        getToolbar().setElevation(0f);
        // Must come before the adapter is built, because getItemCount reads items.size().
        loadItems(this.items);
        adapter = new TabPagerAdapter(this);
        pager.setAdapter(adapter);
        String[] titles = getTabTitles();
        // With null or empty titles, no mediator is attached and the tab row is hidden.
        if (titles != null && titles.length > 0) {
            tabMediator = new TabLayoutMediator(tabLayout, pager, this::configureTab);
            tabMediator.attach();
            if (isScrollableTabMode()) {
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            }
            // Posted so the margin pass runs after the mediator has created the tab views.
            tabLayout.post(this::adjustTabMargins);
        } else {
            tabLayout.setVisibility(View.GONE);
        }
        // Swiping between pages stays off unless a subclass overrides isUserInputEnabled.
        pager.setUserInputEnabled(isUserInputEnabled());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // tabMediator is set only when titles existed, hence the null check.
        if (tabMediator != null) {
            tabMediator.detach();
            tabMediator = null;
        }
    }

    private class TabPagerAdapter extends FragmentStateAdapter {
        public TabPagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public Fragment createFragment(int position) {
            // Returns the instance already stored in items rather than building a new one.
            return (Fragment) items.get(position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
