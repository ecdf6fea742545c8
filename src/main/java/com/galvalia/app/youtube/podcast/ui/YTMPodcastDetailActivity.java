/*
 * Shows one podcast's detail screen. onCreate reads a serialized podcast from the launching
 * intent, shows its name, then loadPodcast asks YTMRequest for the full detail. Both request
 * callbacks post back to the UI thread. On success, handlePodcast replaces the podcast field,
 * fills the header and rebuilds the content container with one horizontal row per data group. On
 * failure, the status view shows its error state, and its retry calls loadPodcast again. The share
 * menu item and every load read the podcast field, which onCreate guarantees is set before either
 * can run.
 */
package com.galvalia.app.youtube.podcast.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import app.base.ToolbarBaseActivity;

import com.galvalia.app.youtube.api.model.YTMPodcast;
import com.galvalia.app.youtube.api.model.YTMPodcastDataGroup;
import com.galvalia.app.youtube.api.request.YTMRequest;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.app.youtube.podcast.ui.view.YTMPChannelsHView;
import com.galvalia.app.youtube.podcast.ui.view.YTMPItemsHView;
import com.galvalia.app.youtube.podcast.ui.view.YTMPodcastHeaderView;
import com.galvalia.music.base.ui.view.MusicStatusView;
import com.galvalia.music.base.util.MusicUtils;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.dalmelia.lib.uitls.ThreadUtils;

import share.ShareDialog;

import java.util.List;

public class YTMPodcastDetailActivity extends ToolbarBaseActivity {

    private CollapsingToolbarLayout collapsingToolbar;
    private ViewGroup contentContainer;
    private MusicStatusView statusView;
    private YTMPodcastHeaderView headerView;
    private Toolbar toolbar4;
    /**
     * Starts as the intent's podcast and is replaced by the fetched detail on success, so later
     * shares and retries use the refreshed object.
     */
    private YTMPodcast podcast;

    private void findViews() {
        contentContainer = findViewById(res.IdRes.content_vg);
        toolbar4 = findViewById(res.IdRes.toolbar);
        collapsingToolbar = findViewById(res.IdRes.collapsing_toolbar);
        statusView = findViewById(res.IdRes.status_view);
        headerView = findViewById(res.IdRes.header_view);
    }

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    @Override
    protected boolean isTopBarEnabled() {
        return true;
    }

    @Override
    protected boolean showToolbarShadow() {
        return false;
    }

    /**
     * Chooses the row view from the group's podcastType: ITEM groups become a horizontal item list
     * and CHANNEL groups a horizontal channel list. Any other type returns null, and addGroups
     * skips it.
     */
    private View createGroupView(YTMPodcastDataGroup dataGroup) {
        YTMPodcastDataGroup.PodcastType podcastType = dataGroup.podcastType;
        if (YTMPodcastDataGroup.PodcastType.ITEM == podcastType) {
            YTMPItemsHView itemsHView = new YTMPItemsHView(getContext());
            itemsHView.updateData(dataGroup);
            return itemsHView;
        } else if (YTMPodcastDataGroup.PodcastType.CHANNEL == podcastType) {
            YTMPChannelsHView channelsHView = new YTMPChannelsHView(getContext());
            channelsHView.updateData(dataGroup);
            return channelsHView;
        } else {
            return null;
        }
    }

    private void hideLoading() {
        if (statusView != null) {
            statusView.dismissLoading();
        }
    }

    /**
     * A null or empty list returns before anything is touched, so rows from an earlier load stay
     * on screen. Otherwise the container is cleared first, so a retry does not stack a second copy
     * of every row. Each row is added full width with its own height.
     */
    private void addGroups(List<YTMPodcastDataGroup> dataGroupList) {
        if (CollectionUtils.isEmpty(dataGroupList)) {
            return;
        }

        if (contentContainer != null) {
            contentContainer.removeAllViews();
            for (YTMPodcastDataGroup dataGroup : dataGroupList) {
                View groupView = createGroupView(dataGroup);
                if (groupView != null) {
                    contentContainer.addView(groupView, new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(res.LayoutIds.ytm_podcast_detail_activity);
        findViews();

        // A missing extra closes the screen before the toolbar or loading is set up, so every
        // later method can read podcast without a null check.
        podcast = (YTMPodcast) getIntent().getSerializableExtra("podcast");
        if (podcast == null) {
            finish();
            return;
        }

        // Navigation clicks finish the activity directly through onBackClicked. The collapsing
        // layout's built-in title is turned off and the toolbar text blanked before initData sets
        // the name.
        setSupportActionBar(toolbar4);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar4.setNavigationOnClickListener(this::onBackClicked);
        collapsingToolbar.setTitleEnabled(false);

        setTitleText("");

        statusView.setOnRetryListener(this::onRetryClicked);
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(res.MenuRes.ytm_podcast_detail, menu);
        return true;
    }

    /**
     * Search and share are the two handled ids. Returning true for every item, unknown ones
     * included, reports each selection as consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == res.IdRes.search_item) {
            MusicUtils.openSearch(this);
        } else if (item.getItemId() == res.IdRes.share_item) {
            showShareDialog();
        }
        return true;
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onRetryClicked() {
        loadPodcast();
    }

    /**
     * Each call shows loading again, so a retry restarts the spinner. The current podcast field is
     * what gets sent, so a retry after a success requests the refreshed object.
     */
    private void loadPodcast() {
        showLoading();
        YTMRequest.fetchPodcastDetail(podcast, new YTReqListener() {
            @Override
            public void onSuccess(Object result) {
                // This local shadows the field; handlePodcast is what stores it back into the
                // activity.
                YTMPodcast podcast = (YTMPodcast) result;
                ThreadUtils.runOnUiThread(() -> handlePodcast(podcast));
            }

            @Override
            public void onError(String detail, int statusCode, String message) {
                ThreadUtils.runOnUiThread(() -> showLoadError());
            }
        });
    }

    private void showLoadError() {
        if (statusView != null) {
            statusView.showError();
        }
    }

    /**
     * Results that arrive after the activity is gone are dropped. Otherwise the field is replaced
     * first, then the header and rows are rebuilt, and loading is dismissed last.
     */
    private void handlePodcast(YTMPodcast podcast) {
        if(!ThreadUtils.isActivityAlive(this)) {
            return;
        }

        this.podcast = podcast;
        headerView.updateUI(podcast);
        addGroups(podcast.dataGroups);
        hideLoading();
    }

    private void showShareDialog() {
        // The share link is built by inserting browseId into a channel share format. Before the
        // first load completes, that browseId comes from the intent's podcast.
        String shareUrl = String.format("https://music.youtube.com/channel/%s?feature=share", podcast.browseId);
        ShareDialog shareDialog = new ShareDialog(this, shareUrl);
        shareDialog.show();
    }

    private void showLoading() {
        if (statusView != null) {
            statusView.showLoading();
        }
    }

    private void initData() {
        // The name from the intent appears at once, before the network result arrives.
        collapsingToolbar.setTitle(podcast.name);
        loadPodcast();
    }
}
