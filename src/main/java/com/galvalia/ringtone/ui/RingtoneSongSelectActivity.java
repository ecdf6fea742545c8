/*
 * Shows the offline music list and hands the chosen song on to AudioCropActivity. onCreate binds
 * the views and attaches an adapter holding an empty list, then starts loading. Loading shows the
 * overlay and gives fetchSongs to TaskExecutor. The query result is posted back to the UI thread,
 * where showSongs hides the overlay and fills the adapter. Confirming reads the adapter's current
 * selection and either warns the user or opens the crop screen and closes this one.
 */
package com.galvalia.ringtone.ui;

import app.playlist.provider.PlaylistProviderRegistry;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.SongAdapter;

import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.db.PlayListType;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import com.elrelor.R;

import toast.ToastUtils;

import guide.BaseGuideActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择本地音乐
 */
public class RingtoneSongSelectActivity extends BaseGuideActivity {
	private RecyclerView recyclerView;
	private SongAdapter songAdapter;
	private View confirmButton;
	private ViewGroup loadingContainer;

	private void initViews() {
		recyclerView = findViewById(R.id.recyclerView);
		loadingContainer = findViewById(R.id.loadingContainer);
		confirmButton = findViewById(R.id.confirmButton);
		confirmButton.setOnClickListener(this::onConfirmClicked);
	}

	private void hideLoading() {
		loadingContainer.setVisibility(View.GONE);
	}

	private void onConfirmClicked(View v) {
		openAudioCrop();
	}

	private void showSongs(List<MusicItemInfo> songs) {
		hideLoading();
		songAdapter.setSongs(songs);
	}

	private void fetchSongs() {
		List<MusicItemInfo> list = queryOfflineSongs();
		// Views must be changed on the UI thread, so the list is posted there rather than applied
		// from whatever thread TaskExecutor runs this on.
		ThreadUtils.runOnUiThread(() -> showSongs(list));
	}

	private void startLoadingSongs() {
		showLoading();
		TaskExecutor.execute(this::fetchSongs, true);
	}

	private List<MusicItemInfo> queryOfflineSongs() {
		return PlaylistProviderRegistry.forType(PlayListType.OFFLINE_MUSIC).loadItems(this, null, 0);
	}

	private void openAudioCrop() {
		MusicItemInfo songItem = songAdapter.getSelectedSong();
		// A null selection means nothing is chosen yet, so the user gets a warning toast and stays
		// on this screen.
		if (songItem == null) {
			ToastUtils.warning(Framework.getContext(), R.string.no_song_selected).show();
			return;
		}

		Intent intent = new Intent(getContext(), AudioCropActivity.class);
		intent.putExtra("musicItemInfo", songItem);
		startActivity(intent);
		// Finishing after startActivity drops this picker from the back stack, so leaving the crop
		// screen does not return here.
		finish();
	}

	private void showLoading() {
		loadingContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.exit_slide);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_song_select);
		initViews();
		getToolbar().setNavigationIcon(R.drawable.bt_back_selector);
		setTitleRes(R.string.no_song_selected);

		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		songAdapter = new SongAdapter(this, new ArrayList<>());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(songAdapter);
		startLoadingSongs();
	}
}
