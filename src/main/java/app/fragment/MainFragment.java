/*
 * Builds the home screen: a six-page pager under a tab strip, a toolbar whose menu changes with
 * the selected page, and the music and video playing bars. onViewCreated binds the views and fixes
 * the page order from the saved flag or the media permission. It then attaches the adapter, sets
 * up the toolbar and tab titles, and picks the start page. The adapter and updateMenuForTab both
 * rebuild the page list from buildTabFragments on every call. Toolbar items open other screens,
 * either by class or by an action limited to this app's package.
 */
package app.fragment;

import com.elrelor.R;

import app.library.ui2.DownloadedNoHeaderFragment;
import app.fragments.PlaylistsFragment;
import app.player.fragment.FolderListFragment;
import app.library.ui2.MusicLibraryFragment;
import app.ui.library.LibraryTracksFragment;

import app.base.FragmentTabAdapter;
import app.base.LazyLoadFragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.galvalia.music.base.ui.IdentifyActivity;
import com.galvalia.music.base.ui.LibMediaSearchActivity;
import com.galvalia.music.base.ui.view.MusicPlayingBarView;
import com.galvalia.music.base.ui.view.VideoPlayingBarView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.torlabex.music.ui.TrendingActivity;
import com.torlabex.music.util.AvatarUtils;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.SharePreferenceManager;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.library.base.update.MarketUtils;

import permission.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends LazyLoadFragment {
    private ViewPager2 viewPager;
    private TabLayout tabLayout;
    private Toolbar toolbar;
    private MusicPlayingBarView musicPlayingBar;
    private VideoPlayingBarView videoPlayingBar;
    private FragmentTabAdapter pagerAdapter;
    private TabLayoutMediator tabMediator;
    /**
     * Set once in onViewCreated, stored in onSaveInstanceState, and read by both tabTitles and
     * buildTabFragments, so titles and pages use the same order.
     */
    private boolean globalRegion;

    private void bindViews(View view) {
        viewPager = view.findViewById(R.id.view_pager);
        tabLayout = view.findViewById(R.id.status_tabs);
        toolbar = view.findViewById(R.id.toolbar);
        musicPlayingBar = view.findViewById(R.id.music_playing_bar);
        videoPlayingBar = view.findViewById(R.id.video_playing_bar);
    }

    /**
     * canShowVideoGuide returns false, so as the code stands this is always false and the stored
     * guide flag is never read.
     */
    private boolean shouldShowDownloadGuide() {
        if (!canShowVideoGuide()) return false;
        return SharePreferenceManager.showGuide("key_tab_video_download_guide", true);
    }

    private boolean canShowVideoGuide() {
        return false;
    }

    /**
     * Returns the first index that holds a VideoTabFragment, or -1 if none does; with the list
     * from buildTabFragments it is 0.
     */
    private int indexOfVideoTab(List tabList) {
        for (int i = 0; i < tabList.size(); i++) {
            Object tab = tabList.get(i);
            if (tab instanceof VideoTabFragment) {
                return i;
            }
        }
        return -1;
    }

    protected int layoutId() {
        return R.layout.fragment_main;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(layoutId(), container, false);
    }


    /**
     * Sets the menu for page 0 at once, so the menu is right before any page-change callback
     * arrives.
     */
    private void setupToolbar() {
        toolbar.inflateMenu(R.menu.menu_main_list);
        toolbar.setOnMenuItemClickListener(this::onToolbarItemSelected);
        loadAvatarIcon();
        updateMenuForTab(0);
    }

    /**
     * Skipped when the config reports fake status. Otherwise the avatar loads asynchronously and
     * applyToolbarIcon sets it on arrival; onResume runs this again.
     */
    private void loadAvatarIcon() {
        if (Framework.getConfig().isFakeStatus()) {
            return;
        }

        MenuItem menuItem = toolbar.getMenu().findItem(R.id.menu_mine);
        if (menuItem != null) {
            AvatarUtils.loadAvatarAsync(Framework.getContext(), bitmap -> applyToolbarIcon(menuItem, bitmap));
        }
    }

    /**
     * A null bitmap keeps the current icon. getResources throws once the fragment is detached,
     * which a late async result can hit, and the catch drops that case.
     */
    private void applyToolbarIcon(MenuItem menuItem, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        try {
            menuItem.setIcon(new BitmapDrawable(getResources(), bitmap));
        } catch (Exception ignored) {
        }
    }

    /**
     * Matches the item id to a destination; an id with no branch does nothing, and every item
     * returns false.
     */
    private boolean onToolbarItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_download) {
            openDownloads();
        } else if (item.getItemId() == R.id.menu_privacy) {
            Framework.getVaultManager().openVault(getContext());
        } else if (item.getItemId() == R.id.menu_search) {
            openSearch();
        } else if (item.getItemId() == R.id.menu_mic) {
            Intent intent = new Intent(getContext(), IdentifyActivity.class);
            startActivity(intent);
        } else if (item.getItemId() == R.id.menu_privacy) {
            Framework.getVaultManager().openVault(getContext());
        } else if (item.getItemId() == R.id.menu_mine) {
            // Implicit intent with the mine action, limited to this app's package so that only one
            // of its components resolves it.
            Intent intent = new Intent();
            intent.setAction(BaseConstants.getMineAction());
            intent.setPackage(getContext().getPackageName());
            startActivity(intent);
        } else if (item.getItemId() == R.id.menu_member) {
            MarketUtils.open(getContext(), true);
        }
        return false;
    }

    private void openSearch() {
        Intent intent = new Intent(getContext(), LibMediaSearchActivity.class);
        Intent ytmIntent = new Intent(getContext(), TrendingActivity.class);
        // Starts TrendingActivity when the config supports that search, else
        // LibMediaSearchActivity.
        startActivity(Framework.getConfig().supportYTMSearch() ? ytmIntent : intent);
    }

    private void openDownloads() {
        // In review mode the download button opens the search screen with mediaType 1 instead
        // of sending the download action.
        if (Framework.getConfig().isReview()) {
            Intent destIntent = new Intent(getContext(), LibMediaSearchActivity.class);
            destIntent.putExtra("mediaType", 1);
            startActivity(destIntent);
            return;
        }

        // Outside review mode, the download screen is reached by the download action with the
        // default category, resolved only within this app's package.
        Intent destIntent = new Intent();
        destIntent.setAction(BaseConstants.getDownloadAction());
        destIntent.addCategory("android.intent.category.DEFAULT");
        destIntent.setPackage(Framework.getContext().getPackageName());
        startActivity(destIntent);
    }

    /**
     * Example: at position 0 the download and privacy items show and search and mic hide; at
     * position 3 search and mic show and download and privacy hide. The extra item is always
     * hidden, the member item shows only for pro users, and the search icon follows the YTM search
     * setting.
     */
    private void updateMenuForTab(int position) {
        List tabList = buildTabFragments();
        toolbar.getMenu().findItem(R.id.menu_download).setVisible(position == indexOfVideoTab(tabList));
        toolbar.getMenu().findItem(R.id.menu_search).setVisible(position != indexOfVideoTab(tabList));
        toolbar.getMenu().findItem(R.id.menu_extra).setVisible(false);
        toolbar.getMenu().findItem(R.id.menu_privacy).setVisible(position == indexOfVideoTab(tabList) && !canShowVideoGuide());
        toolbar.getMenu().findItem(R.id.menu_mic).setVisible(position != indexOfVideoTab(tabList));
        toolbar.getMenu().findItem(R.id.menu_member).setVisible(MarketUtils.isPro(getContext()));

        int searchIconRes = Framework.getConfig().supportYTMSearch() ? R.drawable.ic_main_search_ytm : R.drawable.ic_main_search;
        toolbar.getMenu().findItem(R.id.menu_search).setIcon(searchIconRes);
    }

    /**
     * setupTabView indexes this array by page position, so it must hold at least six titles.
     */
    protected String[] tabTitles() {
        return getResources().getStringArray(
                isGlobalRegion() ? R.array.main_region_titles : R.array.main_titles);
    }

    private boolean isGlobalRegion() {
        // Here, "global region" means the media permission was missing when the home was made (a
        // home remade from its saved state, as by a rotation, keeps it with its saved pages). It
        // chooses both the title array and the playlists position, so a grant later (Offline
        // music's) moves no page from under its title.
        return globalRegion;
    }

    /**
     * Order without the flag: video, playlists, downloaded, folders, library, tracks. With the
     * flag: video, downloaded, playlists, folders, library, tracks. Playlists is inserted at index
     * 1 or 2 after the first two pages are added, which is how the flag swaps it with downloaded.
     */
    protected List buildTabFragments() {
        List fragmentList = new ArrayList();
        fragmentList.add(new VideoTabFragment());

        Bundle bundle = new Bundle();
        Fragment downloadedFragment = new DownloadedNoHeaderFragment();
        downloadedFragment.setArguments(bundle);
        fragmentList.add(downloadedFragment);

        Fragment playlistsFragment = new PlaylistsFragment();
        playlistsFragment.setArguments(bundle);
        fragmentList.add(isGlobalRegion() ? 2 : 1, playlistsFragment);

        Bundle folderBundle = new Bundle();
        // The folder page receives mediaType 2 and is told to hide its action button.
        folderBundle.putInt("mediaType", 2);
        folderBundle.putBoolean("hideActionBtn", true);
        Fragment folderFragment = new FolderListFragment();
        if (Framework.getConfig().isReview()) {
            folderFragment = new FolderListFragment();
        }
        folderFragment.setArguments(folderBundle);
        fragmentList.add(folderFragment);

        Bundle libBundle = new Bundle();
        Fragment libraryFragment = new MusicLibraryFragment();
        libraryFragment.setArguments(libBundle);
        fragmentList.add(libraryFragment);

        Bundle tracksBundle = new Bundle();
        Fragment tracksFragment = new LibraryTracksFragment();
        tracksFragment.setArguments(tracksBundle);
        fragmentList.add(tracksFragment);
        return fragmentList;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tabMediator != null) {
            tabMediator.detach();
            tabMediator = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("globalRegion", globalRegion);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadAvatarIcon();
        musicPlayingBar.onResume();
        videoPlayingBar.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // With no saved state, a missing media permission makes the flag true.
        globalRegion = savedInstanceState != null ? savedInstanceState.getBoolean("globalRegion")
                : !PermissionUtils.hasMediaPermission(getContext());

        pagerAdapter = new FragmentTabAdapter(this) {
            @Override
            public int getItemCount() {
                // Each call builds a whole new list, in the order the titles were read with, and
                // each page gets a fresh fragment instance.
                return buildTabFragments().size();
            }

            @Override
            protected Fragment createFragmentAt(int position) {
                return (Fragment) buildTabFragments().get(position);
            }
        };
        viewPager.setAdapter(pagerAdapter);

        setupToolbar();
        String[] titles = tabTitles();
        if (titles != null && titles.length > 0) {
            // autoRefresh false keeps the tabs from being rebuilt when the adapter data changes,
            // and smoothScroll true animates the pager when a tab is tapped. Tabs are wired only
            // when titles exist.
            tabMediator = new TabLayoutMediator(tabLayout, viewPager, false, true,
                    (tab, position) -> setupTabView(titles, tab, position));
            tabMediator.attach();
        }
        // getItemCount is always six here, so the strip shows; it would hide only for a single
        // page.
        tabLayout.setVisibility(pagerAdapter.getItemCount() > 1 ? View.VISIBLE : View.GONE);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                MainFragment.selectTab(MainFragment.this, position);
            }
        });
        // Swiping is off, so pages change only through tab taps or setCurrentItem, and each change
        // reaches updateMenuForTab through selectTab.
        viewPager.setUserInputEnabled(false);
        // Open the first tab only when the guide applies and more than a minute has passed since the stored time
        long downloadTimestamp = ThreadUtils.getFirstInstallTime();
        boolean preferDownloads = shouldShowDownloadGuide();
        // Example: with the guide on and an install time 30000 ms ago, 30000 <= 60000 clears the
        // flag and the pager starts on page 1; at 90000 ms page 0 would open.
        if (preferDownloads && System.currentTimeMillis() - downloadTimestamp <= 60000L) {
            preferDownloads = false;
        }
        // Page 1 is playlists without the flag and downloaded with it.
        viewPager.setCurrentItem(preferDownloads ? 0 : 1);
    }

    /**
     * Each tab gets its own inflated view; only position 0 shows the background and hot markers.
     */
    private void setupTabView(String[] titles, TabLayout.Tab tab, int position) {
        View tabView = LayoutInflater.from(getContext()).inflate(R.layout.item_main_status_tab, null);
        tab.setCustomView(tabView);
        TextView textView = tabView.findViewById(R.id.tab_item_name);
        textView.setText(titles[position]);
        tabView.findViewById(R.id.tab_item_bg).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        tabView.findViewById(R.id.tab_item_hot).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Lets the anonymous page callback reach the private menu update.
     */
    static void selectTab(MainFragment mainFragment, int tabIndex) {
        mainFragment.updateMenuForTab(tabIndex);
    }
}
