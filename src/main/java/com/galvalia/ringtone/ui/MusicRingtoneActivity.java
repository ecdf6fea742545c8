/*
 * Lists the user's saved music ringtones. Rows are queried from MusicRingtoneDao on a TaskExecutor
 * thread and handed to the adapter on the UI thread; refreshTask, registered with ListenerRegistry
 * for the MUSIC_RINGTONE uri in onCreate and removed in onDestroy, repeats that load whenever the
 * registry runs it. One RingtonePlayer is shared with the adapter, paused in onPause and released
 * in onDestroy, and each of its callbacks redraws the whole list. The empty view asks for storage
 * permission, and StoragePermissionCallback opens the song picker once it is granted.
 */
package com.galvalia.ringtone.ui;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.ringtone.adapter.MusicRingtoneAdapter;

import com.galvalia.ringtone.mode.MusicRingtone;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ListenerRegistry;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;

import ringtoneres.RingtoneId;
import ringtoneres.RingtoneLayout;
import ringtoneres.RingtoneString;

import ringtonedb.MusicRingtoneDao;
import ringtonedb.RingtoneDbUris;

import java.util.ArrayList;
import java.util.List;

import core.RingtonePlayer;

import permission.PermissionUtils;

import guide.BaseGuideActivity;

public class MusicRingtoneActivity extends BaseGuideActivity implements RingtonePlayer.Listener {
    private RecyclerViewForEmpty recyclerView;
    private ViewGroup emptyContainer;
    private RingtonePlayer playbackController = new RingtonePlayer();

    /**
     * Can run on whatever thread the registry uses; postReloadData hops to the UI thread, which
     * then starts another background load.
     */
    private Runnable refreshTask = new ListenerRegistry.Task() {
        @Override
        public void run() {
            postReloadData();
        }
    };

    private void initViews() {
        recyclerView = findViewById(RingtoneId.recycler_view);
        emptyContainer = findViewById(RingtoneId.progress_container);
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        adapter = new MusicRingtoneAdapter(this, new ArrayList<>(), playbackController);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void showRingtones(List mrl) {
        // The empty view is installed on the first result only; later reloads reuse it.
        if (!recyclerView.hasSetEmptyView()) {
            showEmptyView();
        }

        adapter.setRingtones(mrl);
        // progress_container is hidden once the first result arrives, empty or not.
        hideEmptyContainer();
    }

    // Puts a placeholder entry at the top when there are saved ringtones
    private List loadRingtones() {
        List mrl = MusicRingtoneDao.query(Framework.getContext(), null, null);
        // An empty or null result is returned untouched, so no placeholder is added and the
        // recycler can show its empty view.
        if (CollectionUtils.isEmpty(mrl)) {
            return mrl;
        }

        // The queried list is changed in place; every saved ringtone moves down one index behind
        // the blank entry.
        mrl.add(0, new MusicRingtone());
        return mrl;
    }

    private void showEmptyView() {
        View emptyView = LayoutInflater.from(this).inflate(RingtoneLayout.music_ringtone_empty_view, null);
        emptyView.findViewById(RingtoneId.action_btn).setOnClickListener(v -> onRequestPermissionClick(v));
        recyclerView.setEmptyView(emptyView);
    }

    private void onRequestPermissionClick(View view) {
        // Only WRITE_EXTERNAL_STORAGE is requested; once it is granted the callback opens
        // RingtoneSongSelectActivity.
        PermissionUtils.requestPermissions(this, new StoragePermissionCallback(this), Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void hideEmptyContainer() {
        if (emptyContainer != null) {
            emptyContainer.setVisibility(View.GONE);
        }
    }

    private void loadAndShowRingtones() {
        List mrl = loadRingtones();
        // Runs on the executor thread; the list is passed to the UI thread because showRingtones
        // touches views.
        ThreadUtils.runOnUiThread(() -> showRingtones(mrl));
    }

    private void loadRingtonesAsync() {
        TaskExecutor.execute(() -> loadAndShowRingtones(), true);
    }

    private void reloadData() {
        loadRingtonesAsync();
    }

    private void postReloadData() {
        ThreadUtils.runOnUiThread(() -> reloadData());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(RingtoneLayout.activity_music_ringtone);

        initViews();
        setTitleRes(RingtoneString.music_ringtone_title);

        setupRecyclerView();
        loadRingtonesAsync();
        ListenerRegistry.getInstance().register(getContext(), refreshTask, 50, RingtoneDbUris.MUSIC_RINGTONE);

        playbackController.setListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ListenerRegistry.getInstance().unregister(getContext(), refreshTask);
        playbackController.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback when the screen leaves the foreground.
        playbackController.pause();
    }

    /**
     * Assigned in setupRecyclerView during onCreate, before the player listener is set, so the
     * callbacks below find it.
     */
    private MusicRingtoneAdapter adapter;

    @Override
    public void onItemsUpdated() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStateUpdated() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStopUpdated() {

        adapter.notifyDataSetChanged();
    }
}
