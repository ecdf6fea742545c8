/*
 * Offers actions on a batch of songs handed over through ObjectCache under "batchSelectData", and
 * closes at once if that list is null or empty. The "targetAction" extra picks which bar is shown:
 * 1 shows download with a remote-config selection cap, 2 shows playlist, play-queue and TMDB
 * options, and 3 shows match. Each button passes the adapter's current selection to an action
 * class. The options menu toggles between select-all and clear, and the title shows the selected
 * count.
 */
package com.galvalia.music.base.ui;

import app.menu.action.DownloadAction;
import app.menu.action.PlayQueueAction;
import app.menu.action.PlaylistAddAction;
import app.menu.action.SongMatchAction;
import app.menu.action.TmdbMatchAction;
import app.base.ToolbarBaseActivity;
import config.RemoteConfig;
import app.resources.AnimIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.MenuIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.ui.adapter.MusicSelectAdapter;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.admob.AdConstants;
import com.galvalia.app.admob.util.AdUtil;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ObjectCache;

import java.util.List;

/**
 * 批量选择音乐页面
 */
public class BatchSelectSongActivity extends ToolbarBaseActivity {
    private RecyclerView songList;
    /**
     * Container made visible when targetAction is 2.
     */
    private ViewGroup modeTwoContainer;
    private ViewGroup playQueueOption;
    /**
     * Match button, made visible when targetAction is 3.
     */
    private ViewGroup modeThreeContainer;
    /**
     * Download button, made visible when targetAction is 1.
     */
    private ViewGroup modeOneContainer;
    private ViewGroup tmdbOption;
    private MusicSelectAdapter songAdapter;
    private TextView selectedCountText;
    private TextView actionTitleText;
    private View addToPlaylistOption;

    private void initViews() {
        songList = findViewById(ViewIds.recycler_view);
        modeTwoContainer = findViewById(ViewIds.action_bar_container);
        playQueueOption = findViewById(ViewIds.play_queue_btn);
        modeThreeContainer = findViewById(ViewIds.match_btn);
        modeOneContainer = findViewById(ViewIds.download_btn);
        tmdbOption = findViewById(ViewIds.tmdb_btn);
        selectedCountText = findViewById(ViewIds.max_count_text);
        actionTitleText = findViewById(ViewIds.action_title_text);
        addToPlaylistOption = findViewById(ViewIds.add_to_playlist_btn);

        tmdbOption.setOnClickListener(this::onTmdbOptionClick);
        addToPlaylistOption.setOnClickListener(this::onAddToPlaylistClick);
        playQueueOption.setOnClickListener(this::onPlayQueueOptionClick);
        modeOneContainer.setOnClickListener(this::onDownloadOptionClick);
        modeThreeContainer.setOnClickListener(this::onMatchOptionClick);
    }

    private int getMaxBatchCount() {
        // The result becomes the adapter's maximum selection in download mode. The same value
        // fills the tip text, which is hidden when the value is 0 or less.
        return RemoteConfig.getInt(Framework.getContext(), 3, "music", "max_batch_download_count");
    }

    private int getTargetAction() {
        // A missing extra selects action 2.
        return getIntent().getIntExtra("targetAction", 2);
    }

    private boolean isVideoMode() {
        return getIntent().getBooleanExtra("isVideoMode", false);
    }

    private void onTmdbOptionClick(View view) {
        launchTmdbMatch();
    }

    private void onAddToPlaylistClick(View view) {
        launchAddToPlaylist();
    }

    private void onPlayQueueOptionClick(View view) {
        launchAddToPlayQueue();
    }

    private void onDownloadOptionClick(View view) {
        launchDownload();
    }

    private void onMatchOptionClick(View view) {
        launchSongMatch();
    }

    private void updateSelectedCount(List musicInfos) {
        // The title shows the count, for example "3" for three songs, or the please_select text
        // when nothing is selected.
        setTitleText(musicInfos.size() == 0 ? getString(StringIds.please_select) : String.valueOf(musicInfos.size()));
    }

    private void launchAddToPlaylist() {
        List selectedItems = songAdapter.getSelectedItems();
        new PlaylistAddAction().showPlaylistPicker(this, selectedItems);
    }

    private void launchAddToPlayQueue() {
        List selectedItems = songAdapter.getSelectedItems();
        new PlayQueueAction().addToPlayQueue(this, selectedItems);
    }

    private void launchDownload() {
        List selectedItems = songAdapter.getSelectedItems();
        new DownloadAction().downloadSelected(this, selectedItems);
    }

    private void launchTmdbMatch() {
        List selectedItems = songAdapter.getSelectedItems();
        new TmdbMatchAction().openTmdbMatch(this, selectedItems);
    }

    private void launchSongMatch() {
        List selectedItems = songAdapter.getSelectedItems();
        new SongMatchAction().startMatch(this, selectedItems);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, AnimIds.activity_exit);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_batch_select_song);
        initViews();
        getToolbar().setNavigationIcon(DrawableIds.ic_navigation);
        setTitleRes(StringIds.please_select);
        List itemList = (List) ObjectCache.removeCachedObject("batchSelectData");
        if (CollectionUtils.isEmpty(itemList)) {
            // songAdapter stays null on this path, which is why onCreateOptionsMenu checks it
            // before use.
            finish();
            return;
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        songAdapter = new MusicSelectAdapter(this, itemList);
        // Video mode passes 0 to the adapter, and other screens pass 2.
        songAdapter.setDownloadMode(isVideoMode() ? 0 : 2);
        songList.setLayoutManager(layoutManager);
        songList.setAdapter(songAdapter);
        songAdapter.setSelectionListener(this::updateSelectedCount);
        // The three checks are independent; a targetAction other than 1, 2 or 3 shows no action
        // bar.
        if (1 == getTargetAction()) {
            modeOneContainer.setVisibility(View.VISIBLE);
            int maxCount = getMaxBatchCount();
            songAdapter.setMaxSelectCount(maxCount);
            songAdapter.setAutoDownload(true);
            selectedCountText.setText(getString(StringIds.max_batch_count_tip, maxCount));
            selectedCountText.setVisibility(maxCount > 0 ? View.VISIBLE : View.GONE);
        }
        if (2 == getTargetAction()) {
            modeTwoContainer.setVisibility(View.VISIBLE);
            // In video mode the play-queue option is hidden, and TMDB is offered only when the
            // config also supports it.
            playQueueOption.setVisibility(isVideoMode() ? View.GONE : View.VISIBLE);
            tmdbOption.setVisibility(isVideoMode() && Framework.getConfig().supportTMDB() ? View.VISIBLE : View.GONE);
            if (Framework.getConfig().supportTMDB()) {
                // The label switches to tmdb_label whenever the config supports TMDB, whether or
                // not the screen is in video mode.
                actionTitleText.setText(StringIds.tmdb_label);
            }
        }
        if (3 == getTargetAction()) {
            modeThreeContainer.setVisibility(View.VISIBLE);
        }
        if (Framework.getConfig().isAdEnabled()) {
            // The reward ad for downloads is preloaded only when ads are enabled in the config.
            AdUtil.preloadRewardAd(this, AdConstants.AdUnit.DOWNLOAD_REWARD);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.menu_select_all, menu);
        MenuItem selectAllMenu = menu.findItem(ViewIds.action_select_all);
        if (selectAllMenu != null && songAdapter != null) {
            // The icon mirrors the adapter's all-selected state; invalidateOptionsMenu in
            // onOptionsItemSelected rebuilds the menu to refresh it.
            selectAllMenu.setIcon(songAdapter.isAllSelected() ? DrawableIds.ic_select_all_checked : DrawableIds.ic_select_all_unchecked);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item acts as the select-all toggle, since the inflated menu is menu_select_all.
        if (songAdapter.isAllSelected()) {
            songAdapter.clearSelection();
        } else {
            songAdapter.selectAll();
        }
        invalidateOptionsMenu();
        return true;
    }
}
