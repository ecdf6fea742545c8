/*
 * Shows a channel's header and tabbed pages, one page per tab type the channel reports that maps
 * to a fragment. onCreate reads the channel extra and calls loadDetail. When the detail arrives,
 * applyDetail runs on the UI thread: it builds the tabs, fills the header view and merges the
 * fetched fields into the channel. Both the ViewPager2 adapter and the tab titles index the
 * fragments list by position, so fragments and titles must be added in the same order. The options
 * menu opens the channel in the YouTube app if it is installed.
 */
package com.galvalia.app.youtube.ui;

import app.resids.LayoutIds2;
import resids.MenuIds;
import app.resids.ViewIds;

import guide.BaseGuideActivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.galvalia.app.youtube.api.model.YTChannel;
import com.galvalia.app.youtube.api.model.YTChannelDetail;
import com.galvalia.app.youtube.api.request.YTDataHelper;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.app.youtube.music.ui.view.YTStatusView;
import com.galvalia.app.youtube.ui.view.YTChannelDetailView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.torlabex.whatsapp.sticker.util.ActivityUtils;
import com.dalmelia.lib.uitls.ThreadUtils;

import youtube.ui.fragment.ChannelGridFragment;
import youtube.ui.fragment.ChannelListFragment;
import youtube.ui.fragment.ChannelPlaylistsFragment;
import youtube.ui.fragment.YTChannelFeatureFragment;
import youtube.ui.fragment.YTChannelTabFragment;
import youtube.ui.fragment.YTEmptyFragment;

import java.util.ArrayList;
import java.util.List;

public class YTChannelDetailActivity extends BaseGuideActivity {
    private ViewPager2 viewPager;
    private TabLayout tabLayout;
    private YTChannelDetailView detailView;
    private YTStatusView statusView;

    private YTChannel channel;

    private TabPagerAdapter pagerAdapter;
    private TabLayoutMediator tabMediator;

    /**
     * Holds the pages in tab order. TabPagerAdapter returns these instances and uses the list's
     * size as its page count.
     */
    protected List fragments = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        channel = (YTChannel) getIntent().getSerializableExtra("channel");
        if (channel == null) {
            finish();
            return;
        }

        setContentView(LayoutIds2.channelDetail);
        initViews();

        // Removes the toolbar's shadow.
        getToolbar().setElevation(0);

        setTitle(channel.title);

        statusView.setOnRetryListener(() -> reload());
        loadDetail();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.channelDetail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The mediator is detached on destroy so it stops linking the pager and the tab layout. It
        // exists only after setupTabs attached one.
        if (tabMediator != null) {
            tabMediator.detach();
            tabMediator = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is handled here and reported as consumed. Without a canonical URL
        // nothing else happens.
        if (TextUtils.isEmpty(channel.canonicalBaseUrl)) {
            return true;
        }

        // Builds a mobile YouTube URL from the canonical base URL and pins the intent to the
        // YouTube package. If the app is not installed, nothing is opened.
        if (ActivityUtils.isYouTubeInstalled(this)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("https://m.youtube.com/%s", channel.getCanonicalBaseUrl())));
            intent.setPackage(ActivityUtils.getYouTubePackage(this));
            ThreadUtils.startActivitySafely(this, intent);
        }
        return true;
    }

    private void initViews() {
        detailView = findViewById(ViewIds.channelDetailView);
        statusView = findViewById(ViewIds.statusView);
        viewPager = findViewById(ViewIds.viewPager);
        tabLayout = findViewById(ViewIds.tabLayout);
    }

    private void showLoading() {
        statusView.showLoading();
    }

    private void hideLoading() {
        statusView.dismissLoading();
    }

    private void reload() {
        loadDetail();
    }

    public YTChannel getChannel() {
        return channel;
    }

    private void loadDetail() {
        showLoading();
        YTDataHelper.getChannelDetail(channel, new YTReqListener() {
            @Override
            public void onSuccess(Object data) {
                dispatchDetail((YTChannelDetail) data);
            }

            @Override
            public void onError(String msg, int code, String errorCode) {
                ThreadUtils.runOnUiThread(() -> {
                    if (statusView != null) {
                        statusView.showError();
                    }
                });
            }
        });
    }

    private void dispatchDetail(YTChannelDetail channelDetail) {
        ThreadUtils.runOnUiThread(() -> {
            applyDetail(channelDetail);
        });
    }

    private void applyDetail(YTChannelDetail channelDetail) {
        // The result can arrive after the activity is gone, and then no views are touched.
        if (!ThreadUtils.isActivityAlive(this)) {
            return;
        }

        setupTabs(channelDetail);
        detailView.updateInfo(channelDetail.ytChannel);
        hideLoading();

        // The fetched title is used only when the channel passed in had none.
        if (TextUtils.isEmpty(channel.title)) {
            setTitle(channelDetail.ytChannel.title);
        }

        // Merges the fetched channel info into the local channel, which getChannel returns.
        channel.fillInfo(channelDetail.ytChannel);
    }

    private void setupTabs(YTChannelDetail channelDetail) {
        // Fragments are created first so that the adapter set just below sees the filled list.
        String[] titles = createTabs(channelDetail.tabRendererList, channelDetail.featureCategoryList);
        pagerAdapter = new TabPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);

        // The mediator is attached only when at least one tab was created. titles[position]
        // matches fragments.get(position) because createTabs adds both together.
        if (titles != null && titles.length > 0) {
            tabMediator = new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> bindTabTitle(titles, tab, position));
            tabMediator.attach();
        }

        // The tab strip appears only with two or more pages. A single page shows without tabs.
        tabLayout.setVisibility(fragments.size() > 1 ? View.VISIBLE : View.GONE);
    }

    private String[] createTabs(List<YTChannelDetail.TabRenderer> tabRenderers, List<YTChannelDetail.FeatureCategory> categories) {
        List<String> titleList = new ArrayList<>();
        // Renderers whose type createFragment does not map are skipped and get no title. For
        // example, FEATURED, VIDEOS and an unmapped type give two fragments and two titles.
        for (YTChannelDetail.TabRenderer tabRenderer : tabRenderers) {
            Fragment f = createFragment(tabRenderer);
            if (f != null) {
                if (tabRenderer.getDataType() == YTChannelDetail.CDataType.FEATURED) {
                    // Only the featured tab gets the feature categories, under "data", in the
                    // Bundle that createFragment already set. The list is cast to ArrayList so it
                    // can be stored as Serializable.
                    f.getArguments().putSerializable("data", (ArrayList) categories);
                }

                fragments.add(f);
                titleList.add(tabRenderer.title);
            }
        }

        // Three or fewer pages use fixed tabs. More pages keep the tab mode the layout sets. The
        // two-page example above gets fixed mode.
        if (fragments.size() <= 3) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }

        return titleList.toArray(new String[titleList.size()]);
    }

    private static void bindTabTitle(String[] titles, TabLayout.Tab tab, int position) {
        tab.setText(titles[position]);
    }

    /**
     * Maps each data type to a page class, and LIVE gets an empty page. Each created fragment
     * receives the renderer and the channel as arguments. Any other type returns null.
     */
    private Fragment createFragment(YTChannelDetail.TabRenderer tabRenderer) {
        Fragment f = null;

        YTChannelDetail.CDataType dataType = tabRenderer.getDataType();
        if (dataType == YTChannelDetail.CDataType.FEATURED) {
            f = new YTChannelFeatureFragment();
        } else if (dataType == YTChannelDetail.CDataType.VIDEOS) {
            f = new ChannelListFragment();
        } else if (dataType == YTChannelDetail.CDataType.SHORTS) {
            f = new ChannelGridFragment();
        } else if (dataType == YTChannelDetail.CDataType.LIVE) {
            f = new YTEmptyFragment();
        } else if (dataType == YTChannelDetail.CDataType.PLAYLIST) {
            f = new ChannelPlaylistsFragment();
        } else if (dataType == YTChannelDetail.CDataType.CHANNEL) {
            f = new YTChannelTabFragment();
        }

        if (f != null) {
            Bundle args = new Bundle();
            args.putSerializable("tabRenderer", tabRenderer);
            args.putSerializable("channel", channel);
            f.setArguments(args);
        }

        return f;
    }

    private class TabPagerAdapter extends FragmentStateAdapter {
        public TabPagerAdapter(FragmentActivity activity) {
            super(activity);
        }

        @Override
        public Fragment createFragment(int position) {
            // Returns the same fragment instances held in the list, not new ones.
            return (Fragment) fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }
    }
}
