package com.torlabex.download.engine.ui;

import android.os.Bundle;
import android.text.TextUtils;

import app.base.ToolbarBaseActivity;
import app.resources.StringIds;
import dialog.LoadingDialog;
import toast.ToastUtils;

import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.model.TPlaylistInfo;
import com.torlabex.download.engine.model.TSongInfo;
import com.torlabex.download.engine.parse.ParserFactory;
import com.torlabex.whatsapp.sticker.api.IDownloadService;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import ytmusic.SongVideoLookup;

/**
 * The screen of the playlist-import action (BaseConstants.getPlaylistImportAction()): shows a
 * loading dialog while the link's site engine (ParserFactory) reads the playlist and the site's
 * song search (SongVideoLookup) finds the songs that carry no site video id, then hands its songs
 * to the download service's playlist picker.
 */
public class PlaylistImportActivity extends ToolbarBaseActivity {
    LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            onPlaylistLoaded(url, null);
            return;
        }
        TaskExecutor.execute(() -> {
            TPlaylistInfo playlist = ParserFactory.parse(url);
            // Songs of other services carry no site video id; the site's match gives them one,
            // so the music playlists (which keep a song by its site link) hold them.
            if (playlist != null && playlist.songInfoList != null) {
                for (TSongInfo song : playlist.songInfoList) {
                    if (TextUtils.isEmpty(song.ytVideoId)) {
                        song.ytVideoId = SongVideoLookup.findVideoId(song);
                    }
                }
            }
            ThreadUtils.runOnUiThread(() -> onPlaylistLoaded(url, playlist));
        });
    }

    private void onPlaylistLoaded(String url, TPlaylistInfo playlist) {
        if (!ThreadUtils.isActivityAlive(this)) {
            return;
        }
        loadingDialog.dismiss();
        if (playlist == null || CollectionUtils.isEmpty(playlist.songInfoList)) {
            ToastUtils.error(getContext(), StringIds.invalidLink).show();
            finish();
            return;
        }
        IDownloadService service = (IDownloadService) Framework.getService(Framework.ServiceType.DOWNLOAD);
        service.batchAdd2Playlist(this, url, playlist.name, playlist.songInfoList, TSongInfo.class, this::finish);
    }
}
