/*
 * Hosts a set of child fragments in a ViewPager2 with an optional TabLayout above it, and leaves
 * the pages and titles to subclasses. When the view is created it binds the pager and tab views
 * and builds an adapter whose page count is fixed by one call to createFragments(). Tabs are
 * linked to pages through a TabLayoutMediator only when there is more than one page and titles
 * exist. Tab spacing is adjusted by a task posted after layout, and the mediator is detached in
 * onDestroyView. Subclass hooks choose the layout, swipe input and tab mode.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.dalmelia.lib.uitls.DensityUtils;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.List;

import app.base.LazyLoadFragment;
import app.base.FragmentTabAdapter;

import app.res.AppIds;
import app.res.AppLayouts;

public abstract class BaseTabFragment extends LazyLoadFragment {
    /**
     * Protected so subclasses can reach the pager; it stays null until bindViews runs in
     * onViewCreated.
     */
    protected ViewPager2 pager;
    private TabLayout tabLayout;
    /**
     * Kept so onDestroyView can detach it; it stays null when there is one page or no titles.
     */
    private TabLayoutMediator tabMediator;
    private FragmentTabAdapter pagerAdapter;

    public BaseTabFragment() {
    }

    //handle content view
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout comes from getLayoutResId(), so any subclass layout must hold views with
        // AppIds.pagerId and AppIds.tabLayoutId for bindViews to find them.
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
        // The count is taken once, as the tabs are set up once. createFragments() is called again
        // for each page and builds a new list each time, so subclasses must keep the order.
        final int pageCount = createFragments().size();
        pagerAdapter = new FragmentTabAdapter(this) {
            @Override
            public int getItemCount() {
                return pageCount;
            }

            @Override
            protected Fragment createFragmentAt(int position) {
                // Each page creation builds the whole list and keeps one entry, so a list shorter
                // than pageCount makes get(position) go out of range.
                return createFragments().get(position);
            }
        };
        pager.setAdapter(pagerAdapter);
        int itemCount = pagerAdapter.getItemCount();
        // Example: a single page hides the tab bar and skips both the mediator and the padding
        // pass below.
        tabLayout.setVisibility(itemCount > 1 ? View.VISIBLE : View.GONE);
        if (itemCount > 1) {
            String[] tabs = getTabTitles();
            // With null or empty titles the tabs are never linked to the pager and no mediator is
            // kept.
            if (tabs != null && tabs.length > 0) {
                tabMediator = new TabLayoutMediator(tabLayout, pager, (tab, position) -> setTabTitle(tabs, tab, position));
                tabMediator.attach();
            }
            // Posted so the margins are applied after the tab strip has created its tab views.
            tabLayout.post(() -> applyTabPadding());
        }
        if(isFixedTabMode()) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
        pager.setUserInputEnabled(isUserInputEnabled());
    }

    private void bindViews(View view) {
        pager = view.findViewById(AppIds.pagerId);
        tabLayout = view.findViewById(AppIds.tabLayoutId);
    }

    private static void setTabTitle(String[] tabs, TabLayout.Tab tab, int position) {
        // Pages beyond the titles array get no text set; for example, three pages with two titles
        // leave the third tab without text.
        if (position >= tabs.length) {
            return;
        }
        String title = tabs[position];
        tab.setText(title);
    }

    private void applyTabPadding() {
        // The posted task can run after the host has gone, so it returns early then.
        if (tabLayout == null || !ThreadUtils.isActivityAlive(getContext())) {
            return;
        }
        // Horizontal margins between tabs.
        ViewGroup slidingTabStrip = (LinearLayout) tabLayout.getChildAt(0);
        for (int i = 0; i < slidingTabStrip.getChildCount(); i++) {
            View child = slidingTabStrip.getChildAt(i);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();
            // 4dp on each side, so neighbouring tabs end up 8dp apart.
            layoutParams.leftMargin = DensityUtils.dp2px(getContext(), 4.0F);
            layoutParams.rightMargin = DensityUtils.dp2px(getContext(), 4.0F);

            child.setLayoutParams(layoutParams);
            child.invalidate();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaching unhooks the mediator from the pager and the tabs, and nulling it lets a
        // recreated view attach a fresh one.
        if (tabMediator != null) {
            tabMediator.detach();
            tabMediator = null;
        }
    }

    /**
     * Called once for the count and again for each page, so it must return a list of the same size
     * and order every time.
     */
    protected abstract List<Fragment> createFragments();

    /**
     * Entries map to tabs by index; null or empty leaves the tabs untitled and unlinked.
     */
    protected abstract String[] getTabTitles();

    /**
     * The default of false turns off swiping between pages.
     */
    protected boolean isUserInputEnabled() {
        return false;
    }

    /**
     * Returning true switches the TabLayout to MODE_SCROLLABLE.
     */
    protected boolean isFixedTabMode() {
        return false;
    }

    protected int getLayoutResId() {
        return AppLayouts.baseTabsLayout;
    }
}
