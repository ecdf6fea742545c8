/*
 * Lists the ringtones of one category passed in the "category" extra; the screen finishes at once
 * if the extra is absent. Loading runs on a background task and the result is posted to the UI
 * thread for the adapter. The adapter shares this screen's RingtonePlayer, and each player state
 * change redraws the list. refreshTask, registered under RingtoneConfig.REFRESH_KEY, reloads the
 * list when a refresh is signalled and is unregistered in onDestroy.
 */
package com.galvalia.ringtone.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.ringtone.mode.Ringtone;
import com.galvalia.ringtone.mode.RingtoneCategory;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ListenerRegistry;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import app.ringtone.adapter.RingtoneAdapter;

import guide.BaseGuideActivity;

import core.RingtonePlayer;

import data.RingtoneConfig;
import data.RingtoneRepository;

import com.elrelor.R;

import toast.ToastUtils;

public class RingtoneListActivity extends BaseGuideActivity implements RingtonePlayer.StateListener {
    private RingtoneCategory category;
    private RingtonePlayer player = new RingtonePlayer();

    private RecyclerView list;
    private ViewGroup loadingView;

    /**
     * Moves to the UI thread, then queues a new background load for the same category.
     */
    private Runnable refreshTask = new ListenerRegistry.Task() {
        @Override
        public void run() {
            postReload();
        }
    };
    private RingtoneAdapter adapter;

    private void initViews() {
        list = findViewById(R.id.list);
        loadingView = findViewById(R.id.loading_view);
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void setupList() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // The adapter starts empty until the first load delivers rows.
        adapter = new RingtoneAdapter(getContext(), new ArrayList<>(), player);
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
    }

    private void showRingtones(List<Ringtone> ringtones) {
        adapter.setRingtones(ringtones);
        hideLoading();
    }

    private void loadRingtones() {
        // Runs on the executor thread. Only the category id is used for the query, and the result
        // is handed back to the UI thread.
        List<Ringtone> ringtones = RingtoneRepository.getRingtones(Framework.getContext(), category.categoryId);
        ThreadUtils.runOnUiThread(() -> showRingtones(ringtones));
    }

    private void reloadRingtones() {
        startLoad();
    }

    private void startLoad() {
        TaskExecutor.execute(() -> loadRingtones(), true);
    }

    private void postReload() {
        ThreadUtils.runOnUiThread(() -> reloadRingtones());
    }

    @Override
    public void onError() {
        ToastUtils.warning(Framework.getContext(), R.string.ringtone_play_failed).show();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPlaying() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStopped() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone_list);
        initViews();

        category = (RingtoneCategory) getIntent().getSerializableExtra("category");
        // Without a category there is nothing to query, so the screen closes before setupList or
        // any load starts.
        if (category == null) {
            finish();
            return;
        }

        // The title is the category name from the intent.
        setTitleText(category.name);
        setupList();
        startLoad();
        player.setStateListener(this);
        // Registered only after the category check, so a refresh never runs with a null category.
        ListenerRegistry.getInstance().register(getContext(), refreshTask, 50, RingtoneConfig.REFRESH_KEY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released before the refresh task is unregistered; that order means nothing
        // to either call.
        player.release();
        ListenerRegistry.getInstance().unregister(getContext(), refreshTask);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback when the screen leaves the foreground.
        player.stop();
    }
}
