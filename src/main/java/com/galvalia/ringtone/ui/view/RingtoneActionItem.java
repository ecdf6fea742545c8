/*
 * A clickable row that applies one Ringtone as one system sound type, downloading the file first
 * when needed. bindRingtone stores the ringtone and type and redraws the title and icon. It must
 * be called before the row is clicked, since onActionClicked reads mRingtone directly. A click
 * first requires permission to write system settings, then either sets the ringtone at once or
 * downloads it. During a download, progress goes through RingtoneProgress and every callback is
 * posted to the UI thread before the file is recorded and set.
 */
package com.galvalia.ringtone.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvalia.ringtone.mode.Ringtone;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ThreadUtils;

import com.elrelor.R;

import data.RingtoneRepository;

import java.io.File;

import dialog.WriteSettingsDialog;

import core.RingtoneProgress;
import core.RingtoneDownloader;
import helper.RingtoneSetter;

import toast.ToastUtils;

public class RingtoneActionItem extends LinearLayout {
	private Ringtone mRingtone;
	private View downloadProgressBar;
	private View actionStatusIV;
	private TextView titleTV;
	/**
	 * -1 matches none of the RingtoneManager type constants, so an unbound row falls to the
	 * default name and shows no icon.
	 */
	private int mRingtoneType = -1;
	private View mItemVG;

	public RingtoneActionItem(Context context) {
		this(context, null);
	}

	public RingtoneActionItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.ringtone_action_item, this);
		bindView(this);
	}

	private void bindView(View view) {
		titleTV = view.findViewById(R.id.titleText);
		downloadProgressBar = view.findViewById(R.id.progressBar);
		actionStatusIV = view.findViewById(R.id.statusIcon);
		mItemVG = view.findViewById(R.id.actionItem);
		mItemVG.setOnClickListener(v -> onActionClicked());
	}

	private void doSetRingtone(Context context) {
		// The progress bar is hidden whether setting succeeds or fails, and the status icon
		// appears only on success.
		downloadProgressBar.setVisibility(GONE);
		if (!RingtoneSetter.setAsRingtone(context, mRingtoneType, mRingtone)) {
			ToastUtils.error(Framework.getContext(), R.string.set_ringtone_failed).show();
		} else {
			actionStatusIV.setVisibility(VISIBLE);
			ToastUtils.success(Framework.getContext(), context.getString(R.string.set_ringtone_success, getRingtoneName(mRingtoneType)))
					.show();
		}
	}

	private String getRingtoneName(int type) {
		switch (type) {
			case RingtoneManager.TYPE_NOTIFICATION:
				return getContext().getString(R.string.ringtone_notification);
			case RingtoneManager.TYPE_ALARM:
				return getContext().getString(R.string.ringtone_alarm);
			case RingtoneManager.TYPE_RINGTONE:
				return getContext().getString(R.string.ringtone_ringtone);
			default:
				return getContext().getString(R.string.ringtone_default);
		}
	}

	private void onActionClicked() {
		// Changing the system ringtone needs the write-settings permission, so without it a dialog
		// is shown and nothing else happens.
		if (!Settings.System.canWrite(getContext())) {
			new WriteSettingsDialog(getContext()).show();
			return;
		}
		if (mRingtone.hasDownloaded()) {
			doSetRingtone(getContext());
		} else {
			downloadProgressBar.setVisibility(VISIBLE);
			// Progress starts at 0 of 100 so it exists before the first byte count arrives from
			// the downloader.
			RingtoneProgress.update(getContext(), mRingtone, 0L, 100L);
			RingtoneDownloader.download(getContext(), mRingtone, new RingtoneDownloader.DownloadListener() {
				@Override
				public void onDownloaded(File ringtone) {
					ThreadUtils.runOnUiThread(() -> onFileReady(ringtone));
				}

				@Override
				public void onProgress(long bytes, long total) {
					ThreadUtils.runOnUiThread(() -> updateProgress(bytes, total));
				}

				@Override
				public void onError(String error) {
					ThreadUtils.runOnUiThread(() -> showDownloadFailed());
				}

				private static void showDownloadFailed() {
					ToastUtils.error(Framework.getContext(), R.string.set_ringtone_failed).show();
				}

				private void updateProgress(long bytes, long total) {
					RingtoneProgress.update(Framework.getContext(), mRingtone, bytes, total);
				}

				private void onFileReady(File ringtone) {
					onDownloadSuccess(getContext(), ringtone);
					// Completion is reported only after the file is recorded and the ringtone
					// setting has been attempted.
					RingtoneProgress.complete(Framework.getContext(), mRingtone);
				}
			});
		}
	}

	private void onDownloadSuccess(Context context, File file) {
		// The path is stored on the ringtone before the repository call and doSetRingtone, so both
		// receive it with its local file location.
		mRingtone.filePath = file.getAbsolutePath();
		RingtoneRepository.markDownloaded(context, mRingtone, file);
		doSetRingtone(context);
	}

	private void updateUI() {
		Drawable icon = null;
		switch (mRingtoneType) {
			case RingtoneManager.TYPE_NOTIFICATION:
				icon = getContext().getDrawable(R.drawable.ic_notification_set);
				break;
			case RingtoneManager.TYPE_ALARM:
				icon = getContext().getDrawable(R.drawable.ic_alarm_set);
				break;
			case RingtoneManager.TYPE_RINGTONE:
				icon = getContext().getDrawable(R.drawable.ic_ringtone_set);
				break;
			default:
				break;
		}

		titleTV.setText(getRingtoneName(mRingtoneType));

		if (icon != null) {
			// setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
			// set to its intrinsic size first.
			icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
			titleTV.setCompoundDrawables(icon, null, null, null);
		}
	}

	public void bindRingtone(Ringtone ringtone, int type) {
		mRingtone = ringtone;
		mRingtoneType = type;
		updateUI();
	}
}
