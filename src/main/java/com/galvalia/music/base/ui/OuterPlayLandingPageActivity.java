/*
 * Plays a media URI that another app opened with this activity. It first requests audio and video
 * read permissions and finishes if they are denied. Once they are granted, it resolves the URI to
 * a file path on a background task and plays the first stored item with that path in play list
 * 2147483646. When there is no match, it builds a one-off item from the URI and MIME type and
 * plays that. Every path ends in finish.
 */
package com.galvalia.music.base.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import app.base.ToolbarBaseActivity;
import res.Strings;
import toast.ToastUtils;

import com.galvalia.music.base.util.MusicPlayHelper;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ScopedStorageUtils;
import com.dalmelia.lib.uitls.TaskExecutor;

import java.util.List;

import permission.PermissionCallbackAdapter;
import permission.PermissionUtils;

public class OuterPlayLandingPageActivity extends ToolbarBaseActivity {
    @Override
    protected boolean shouldShowAd() {
        return false;
    }

    @Override
    protected boolean useTransparentStyle() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        // Without a data URI there is nothing to play, so the activity closes immediately.
        if (uri == null) {
            finish();
            return;
        }

        PermissionUtils.requestPermissions(this, new PermissionCallbackAdapter() {
            @Override
            public void onAllGranted() {
                // The lookup runs off the main thread because it queries the music database.
                TaskExecutor.execute(() -> {
                    handleOpenedUri(uri);
                }, true);
            }

            @Override
            public void onDenied(List deniedList, boolean isPermanentlyDenied) {
                finish();
            }
        }, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
    }

    private void handleOpenedUri(Uri uri) {
        // An empty path, such as a URI with no resolvable file, skips the database lookup and goes
        // straight to building an item from the URI.
        String filePath = ScopedStorageUtils.getFilePath(uri);
        if (!TextUtils.isEmpty(filePath)) {
            List<MusicItemInfo> musicItemInfoList = MusicDbHelper.getMusicItems(this, "file_path=? AND play_list_id=2147483646", new String[]{filePath});
            if (!CollectionUtils.isEmpty(musicItemInfoList)) {
                playAndFinish(musicItemInfoList.get(0));
                return;
            }
        }

        openLocalFile(uri);
    }

    private void openLocalFile(Uri uri) {
        try {
            int flags = getIntent().getFlags();
            // A persistable grant is taken only when the opening intent granted read access; any
            // failure, such as a non-persistable grant, is ignored and playback still proceeds.
            if ((flags & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0) {
                final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION;
                getContentResolver().takePersistableUriPermission(uri, takeFlags);
            }
        } catch (Exception ignored) {
        }

        int mediaType = getMediaType(this, uri);
        // Unsupported or unknown MIME types finish the activity first and then show a failure
        // toast through the application context.
        if (mediaType == -1) {
            finish();
            ToastUtils.warning(Framework.getContext(), Strings.operation_failed).show();
            return;
        }

        String realPath = getIntent().getStringExtra("realPath");
        // On Android 11 and later, the URI is rebuilt from the "realPath" extra when it is given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !TextUtils.isEmpty(realPath)) {
            uri = ScopedStorageUtils.getUriForPath(realPath);
        }
        MusicItemInfo musicItemInfo = new MusicItemInfo();
        musicItemInfo.fromOuterApp = true;
        // Both fields hold the URI string rather than a file path, and fromOuterApp marks the item
        // as coming from another app.
        musicItemInfo.sourceWebsiteUrl = uri.toString();
        musicItemInfo.localFilePath = uri.toString();
        musicItemInfo.mediaType = mediaType;
        // Title and track get the same default text, chosen by whether the media type counts as
        // music.
        musicItemInfo.title = musicItemInfo.track = getString(musicItemInfo.isMusic() ? Strings.default_music_title : Strings.default_video_title);

        MusicPlayHelper.playSingle(this, musicItemInfo);
        finish();
    }

    // Media type from the MIME type: 2 for audio, 0 for video, -1 if unsupported
    private int getMediaType(Context context, Uri uri) {
        int mediaType = -1;
        // getType returns null for an unknown type, which keeps -1; for example, "audio/mpeg"
        // gives 2, "video/mp4" gives 0 and "image/png" gives -1.
        String mimeType = context.getContentResolver().getType(uri);
        if (!TextUtils.isEmpty(mimeType)) {
            if (mimeType.startsWith("audio")) {
                mediaType = 2;
            } else if (mimeType.startsWith("video")) {
                mediaType = 0;
            }
        }

        return mediaType;
    }

    private void playAndFinish(MusicItemInfo musicItemInfo) {
        MusicPlayHelper.playSingle(this, musicItemInfo);
        finish();
    }
}
