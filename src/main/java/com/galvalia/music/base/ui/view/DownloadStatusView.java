/*
 * Small indicator that mirrors one song's download state. attach reads the status through
 * MusicUtils.getDownloadingStatus and shows either an animated downloading icon or a static
 * pending icon, hiding the whole view for any other status. Only one of the two icons is visible
 * at a time.
 */
package com.galvalia.music.base.ui.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galvalia.music.base.util.MusicUtils;
import com.torlabex.download.engine.db.MusicItemInfo;

import app.resources.LayoutIds;
import resources.ViewIds;

public class DownloadStatusView extends LinearLayout {

    private ImageView downloadingStatusIV;
    private ImageView downloadPendingStatusIV;

    public DownloadStatusView(Context context) {
        this(context, null);
    }

    public DownloadStatusView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater.from(context).inflate(LayoutIds.download_status_view, this);

        bindView(this);
    }

    private void bindView(View view) {
        downloadingStatusIV = view.findViewById(ViewIds.downloading_status_iv);
        downloadPendingStatusIV = view.findViewById(ViewIds.download_pending_status_iv);
    }

    private void showDownloading() {
        // The downloading icon's drawable must be an AnimationDrawable; starting it only when it
        // is not running keeps repeated attach calls from restarting the frames.
        AnimationDrawable animationDrawable = (AnimationDrawable) downloadingStatusIV.getDrawable();
        if (!animationDrawable.isRunning()) {
            animationDrawable.start();
        }

        setVisibility(VISIBLE);
        downloadingStatusIV.setVisibility(VISIBLE);
        downloadPendingStatusIV.setVisibility(GONE);
    }

    private void showPending() {
        AnimationDrawable animationDrawable = (AnimationDrawable) downloadingStatusIV.getDrawable();
        // Stops the animation when switching to pending, since the downloading icon is hidden from
        // here on.
        if (animationDrawable.isRunning()) {
            animationDrawable.stop();
        }

        setVisibility(VISIBLE);
        downloadingStatusIV.setVisibility(GONE);
        downloadPendingStatusIV.setVisibility(VISIBLE);
    }

    public void attach(MusicItemInfo itemInfo) {
        MusicItemInfo.DownloadStatus status = MusicUtils.getDownloadingStatus(itemInfo);
        if (status == MusicItemInfo.DownloadStatus.DOWNLOADING) {
            showDownloading();
        } else if (status == MusicItemInfo.DownloadStatus.PENDING) {
            showPending();
        } else {
            // Any status other than DOWNLOADING or PENDING, a null status included, hides the
            // view.
            setVisibility(GONE);
        }
    }
}
