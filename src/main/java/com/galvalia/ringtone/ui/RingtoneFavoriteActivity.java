/*
 * Lists the ringtones stored as favourites. They are read from the repository on a background
 * task, and the result is posted to the UI thread for the adapter. A single RingtonePlayer is
 * shared with the adapter so rows can play, and every player state change redraws the whole list.
 * refreshTask is registered under RingtoneConfig.REFRESH_KEY so an outside refresh reloads the
 * list, and it is unregistered in onDestroy before the player is released.
 */
package com.galvalia.ringtone.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.galvalia.ringtone.mode.Ringtone;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ListenerRegistry;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;

import java.util.ArrayList;
import java.util.List;

import app.ringtone.adapter.RingtoneAdapter;

import guide.BaseGuideActivity;

import core.RingtonePlayer;

import data.RingtoneConfig;
import data.RingtoneRepository;

import com.elrelor.R;

import toast.ToastUtils;

public class RingtoneFavoriteActivity extends BaseGuideActivity implements RingtonePlayer.StateListener {
    private RingtonePlayer player = new RingtonePlayer();

    private RecyclerViewForEmpty list;
    private ViewGroup loadingView;

    /**
     * Hops to the UI thread, then queues a fresh background load. Registered in onCreate and
     * removed in onDestroy.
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
        // The adapter starts empty; setRingtones fills it when the first load finishes.
        adapter = new RingtoneAdapter(getContext(), new ArrayList<>(), player);
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
    }

    private void showFavorites(List<Ringtone> ringtones) {
        // The empty view is attached when the first result arrives rather than in setupList.
        // hasSetEmptyView keeps it from being inflated again on reloads.
        if (!list.hasSetEmptyView()) {
            list.setEmptyView(LayoutInflater.from(this).inflate(R.layout.view_empty_favorite, null));
        }
        adapter.setRingtones(ringtones);
        hideLoading();
    }

    private void loadFavorites() {
        // Runs on the executor thread, so the repository read stays off the UI thread and only the
        // list is posted back.
        List<Ringtone> ringtones = RingtoneRepository.getFavorites(Framework.getContext());
        ThreadUtils.runOnUiThread(() -> showFavorites(ringtones));
    }

    private void reloadFavorites() {
        startLoad();
    }

    private void startLoad() {
        // Both the first load and every refresh go through here.
        TaskExecutor.execute(() -> loadFavorites(), true);
    }

    private void postReload() {
        ThreadUtils.runOnUiThread(() -> reloadFavorites());
    }

    /** Each play state change redraws the list, so every row's play indicator matches the player. */
    @Override
    public void onError() {
        ToastUtils.warning(Framework.getContext(), R.string.ringtone_play_failed).show();
        // Besides the warning, the list is redrawn like the other state changes so a failed row
        // stops showing as playing.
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
        setContentView(R.layout.activity_ringtone_favorite);
        initViews();
        setTitleRes(R.string.favorite_ringtones);
        setupList();
        startLoad();
        player.setStateListener(this);
        // Registered after setupList, so a refresh always finds an adapter to fill.
        ListenerRegistry.getInstance().register(getContext(), refreshTask, 50, RingtoneConfig.REFRESH_KEY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ListenerRegistry.getInstance().unregister(getContext(), refreshTask);
        player.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops whichever row is playing when the screen leaves the foreground.
        player.stop();
    }
}
