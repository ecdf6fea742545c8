/*
 * Shows the items of one podcast channel, taken from the intent, as a paged list under a
 * collapsing header. onCreate wires the views and listeners, then loadPage(true) fetches the first
 * page. Scrolling past the middle of the list asks for later pages using the stored pageInfo
 * cursor. Each reply goes through handlePage, which updates hasMore, pageInfo and the loading
 * flag, then posts renderPage to the UI thread to replace or append the adapter's items. The
 * status view's retry starts again from the first page.
 */
package com.galvalia.app.youtube.podcast.ui;

import adapter.ChannelItemsAdapter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.ToolbarBaseActivity;

import com.galvalia.app.youtube.api.model.YTMPodcastChannel;
import com.galvalia.app.youtube.api.model.YTPageData;
import com.galvalia.app.youtube.api.request.YTMRequest;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.app.youtube.podcast.ui.view.YTMPChannelHeaderView;
import com.galvalia.music.base.ui.view.MusicStatusView;
import com.galvalia.music.base.util.MusicUtils;
import com.galvalia.music.base.util.PaletteUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;

import res.R;

import java.util.ArrayList;

public class YTMPChannelItemsActivity extends ToolbarBaseActivity {

    private YTMPChannelHeaderView headerView;
    private RecyclerViewForEmpty recyclerView;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBarLayout;
    private MusicStatusView statusView;

    private ChannelItemsAdapter adapter;

    private YTMPodcastChannel channel;
    /**
     * This is the cursor for the next page, and null asks for the first page. It and the two flags
     * below are volatile because request callbacks write them and UI listeners read them.
     */
    private volatile YTPageData.PageInfo pageInfo;
    /**
     * This is true while a request is in flight. It is checked and set under the activity's lock
     * in loadPage and cleared by handlePage or onError, so a second request cannot start while one
     * runs.
     */
    private volatile boolean loading = false;
    private volatile boolean hasMore = true;

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }

    @Override
    protected boolean isLightStatusBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ytmp_channel_items);
        bindViews();

        // A missing channel ends the activity before the adapter is created, which is why
        // onDestroy checks adapter for null.
        channel = (YTMPodcastChannel) getIntent().getSerializableExtra("podcastChannel");
        if (channel == null) {
            finish();
            return;
        }
        toolbar.setNavigationOnClickListener(this::onBackClicked);
        toolbar.inflateMenu(R.menu.menu_ytmp_channel);
        toolbar.getMenu().findItem(R.id.action_search).setVisible(!Framework.getConfig().isFakeStatus());
        toolbar.setOnMenuItemClickListener(this::onMenuItemClicked);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean showTitle = true;
            // verticalOffset runs from 0 when expanded down to minus the total scroll range when
            // fully collapsed, and the range is read once on the first callback. With a range of
            // 300, an offset of -300 sums to 0, so the channel title is shown. Any other offset
            // blanks the title to a single space, and showTitle makes that happen once per change.
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout barLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = barLayout.getTotalScrollRange();
                }
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbar.setTitle(channel.title);
                    showTitle = true;
                } else if (showTitle) {
                    collapsingToolbar.setTitle(" ");
                    showTitle = false;
                }
            }
        });

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(llm);

        adapter = new ChannelItemsAdapter(this, new ArrayList<>());
        adapter.setTitle(channel.title);
        recyclerView.setAdapter(adapter);

        headerView.setOnMainColorChangedListener(this::applyMainColor);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Load the next page once the list is scrolled past its middle
                if (hasMore && !loading) {
                    int position = llm.findLastVisibleItemPosition();
                    // For example, with 20 items a last visible position of 11 exceeds 20 / 2 = 10
                    // and calls loadPage(false). The loading flag keeps further scroll events from
                    // starting another request meanwhile.
                    if (position > adapter.getItemCount() / 2) {
                        loadPage(false);
                    }
                }
            }
        });
        statusView.setOnRetryListener(this::refresh);
        loadPage(true);
    }

    private void bindViews() {
        recyclerView = findViewById(R.id.recycler_view);
        headerView = findViewById(R.id.header_view);
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        toolbar = findViewById(R.id.toolbar);
        appBarLayout = findViewById(R.id.app_bar_layout);
        statusView = findViewById(R.id.status_view);
    }

    private void onBackClicked(View view) {
        finish();
    }

    private boolean onMenuItemClicked(MenuItem item) {
        MusicUtils.openSearch(this);
        return true;
    }

    private void applyMainColor(int mainColor, Bitmap bitmap) {
        headerView.setBackground(PaletteUtils.createTopGradient(mainColor));
    }

    private void refresh() {
        loadPage(true);
    }

    /**
     * A reset clears hasMore and the cursor and shows the loading view before the in-flight check.
     */
    private void loadPage(final boolean reset) {
        if (reset) {
            hasMore = true;
            pageInfo = null;
            showLoading();
        }
        synchronized (this) {
            if (loading) {
                return;
            }
            loading = true;
        }

        SLogger.d("Start to load more data - playlist songs");
        YTMRequest.getChannelItems(channel, pageInfo, new YTReqListener() {
            @Override
            public void onSuccess(Object result) {
                deliverPage((YTPageData) result);
            }

            @Override
            public void onError(String errorMsg, int errorCode, String errorHint) {
                // Clearing the flag lets the next scroll ask for the same page again. An error on
                // a later page leaves the list as it is. An error on the first page switches the
                // status view to its error state with retry.
                loading = false;
                if (reset) {
                    ThreadUtils.runOnUiThread(this::showError);
                }
            }

            private void showError() {
                if (statusView != null) {
                    statusView.showError();
                }
            }

            public void deliverPage(YTPageData page) {
                handlePage(page, reset);
            }
        });
    }

    private void handlePage(YTPageData page, boolean reset) {
        // The cursor and flags are updated before rendering is posted to the UI thread.
        hasMore = page.hasMore();
        pageInfo = page.nextPageInfo;
        loading = false;

        ThreadUtils.runOnUiThread(() -> renderPage(reset, page));
    }

    private void showLoading() {
        if (statusView != null) {
            statusView.showLoading();
        }
    }

    private void renderPage(boolean reset, YTPageData page) {
        // A reply that arrives after the activity has closed is dropped.
        if (!ThreadUtils.isActivityAlive(getContext())) {
            return;
        }
        if (reset) {
            adapter.setItems(page.data);
        } else {
            adapter.addItems(page.data);
        }

        if (reset) {
            // The header is filled only from a first page, using info the adapter derives from the
            // items it now holds.
            headerView.updateInfo(channel, adapter.getItemsInfo());
        }
        hideLoading();
    }

    private void hideLoading() {
        if (statusView != null) {
            statusView.dismissLoading();
        }
    }

    @Override
    protected void onDestroy() {
        if (adapter != null) {
            // The adapter's detach callback is invoked by hand before the activity is destroyed.
            // adapter is still null if onCreate finished early for a missing channel.
            adapter.onDetachedFromRecyclerView(recyclerView);
        }
        super.onDestroy();
    }
}
