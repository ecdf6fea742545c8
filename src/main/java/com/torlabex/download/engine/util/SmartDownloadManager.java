package com.torlabex.download.engine.util;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.FileUtils;
import com.dalmelia.lib.uitls.NetUtil;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.torlabex.download.engine.db.AlbumArtistDao;
import com.torlabex.download.engine.download.DownloadInfo;
import com.torlabex.download.engine.db.MediaRecordDb;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.model.DownloadItem;
import com.torlabex.download.engine.model.MediaFormat;
import com.torlabex.download.engine.model.Resolution;
import com.torlabex.download.engine.model.SourceInfo;
import com.torlabex.whatsapp.sticker.base.Framework;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.engine.LinuxEnvironment;
import downloader.DownloadCallback;
import downloader.Downloader;
import downloader.DownloaderFactory;
import parser.VideoParser;

/**
 * Smart download: the songs the user saved (the favourite playlist) are fetched one after another,
 * newest first, into the app's private download dir until AutoPlaySettings.getMaxCount() songs are
 * kept. Their library rows then carry download_status 2, the smart-download list. saveToPhone
 * moves one such file into the phone's music library, where it becomes a plain download.
 */
public class SmartDownloadManager {
    private static final String SMART_SELECTION = "media_type=2 AND file_path is not null AND download_status=2";
    private static final AtomicBoolean running = new AtomicBoolean(false);
    private static BroadcastReceiver networkReceiver;

    /**
     * Starts the downloads again whenever the network comes back.
     */
    public static synchronized void init() {
        if (networkReceiver != null) {
            return;
        }
        Context context = Framework.getContext();
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                startIfNeeded(context);
            }
        };
        context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Starts when the feature is on, the engine is installed and the network allows it.
     */
    public static void startIfNeeded(Context context) {
        if (Framework.getConfig().supportSmartDownload() && LinuxEnvironment.isReady() && canDownloadNow(context)) {
            start(context);
        }
    }

    /**
     * Runs the downloads on a worker thread; a second call while they run does nothing.
     */
    public static void start(Context context) {
        Context appContext = context.getApplicationContext();
        if (running.compareAndSet(false, true)) {
            TaskExecutor.execute(() -> runDownloads(appContext));
        }
    }

    public static boolean isRunning() {
        return running.get();
    }

    /**
     * Moves the smart-downloaded file of the item into the phone's music library.
     */
    public static boolean saveToPhone(Context context, MusicItemInfo musicItem) {
        return DownloadManager.saveToLibrary(context, musicItem);
    }

    private static boolean canDownloadNow(Context context) {
        return AutoPlaySettings.isWifiOnly() ? NetUtil.isWifiConnected(context) : NetUtil.isNetworkAvailable(context);
    }

    private static void runDownloads(Context context) {
        try {
            List<MusicItemInfo> saved = MediaRecordDb.queryMusicItemsSorted(context, "play_list_id=? AND media_type=2",
                    new String[]{String.valueOf(AlbumArtistDao.FAVORITE_PLAYLIST_ID)}, "update_time DESC");
            int kept = MediaRecordDb.countDistinctColumn(context, SMART_SELECTION, null, "file_path");
            for (MusicItemInfo item : saved) {
                if (kept >= AutoPlaySettings.getMaxCount() || !canDownloadNow(context)) {
                    break;
                }
                String path = item.getLocalFilePath();
                if ((!TextUtils.isEmpty(path) && new File(path).exists()) || TextUtils.isEmpty(item.sourceWebsiteUrl)) {
                    continue;
                }
                if (download(context, item)) {
                    kept++;
                }
            }
        } catch (Exception e) {
            SLogger.e("[SmartDownload] stopped", e);
        } finally {
            running.set(false);
        }
    }

    private static Resolution audioResolution() {
        Resolution resolution = Resolution.parseResolution(AutoPlaySettings.getAudioQuality() + "kbps");
        return resolution != null && resolution.isAudioFormat() ? resolution : Resolution.AUDIO_128K;
    }

    /**
     * Parses the song's page, fetches its audio and points the song's rows at the file.
     */
    private static boolean download(Context context, MusicItemInfo item) {
        DownloadItem downloadItem = new DownloadItem(item.sourceWebsiteUrl);
        downloadItem.videoId = item.ytVideoId;
        downloadItem.title = item.getTrack();
        downloadItem.resolution = audioResolution();
        downloadItem.createTime = System.currentTimeMillis();
        downloadItem.appendMusicExtra(item);
        ListSorter.onStart(downloadItem);
        File file = null;
        try {
            SourceInfo sourceInfo = VideoParser.parseNow(item.sourceWebsiteUrl);
            MediaFormat format = MediaSourceHelper.findMediaFormat(sourceInfo, downloadItem.resolution);
            downloadItem.downloadMediaFormat = format;
            Downloader downloader = format == null ? null : DownloaderFactory.create(context, downloadItem);
            if (downloader != null) {
                downloadItem.duration = sourceInfo.getDefaultDuration();
                File dir = new File(context.getFilesDir(), "download");
                dir.mkdirs();
                file = new File(dir, FileUtils.sanitizeFileName(item.getTrack()) + "_"
                        + Integer.toHexString(item.sourceWebsiteUrl.hashCode()) + "." + downloadItem.getExtension());
                file = fetch(downloader, file) ? file : null;
            }
        } catch (Exception e) {
            SLogger.e("[SmartDownload] download error, source: " + item.sourceWebsiteUrl, e);
        }
        if (file == null) {
            ListSorter.onResult(downloadItem, false, 2);
            return false;
        }
        if (downloadItem.shouldConvertMp3()) {
            File mp3File = DownloadManager.convertToMp3(context, item.sourceWebsiteUrl, file);
            if (mp3File != null && mp3File.exists()) {
                file.delete();
                file = mp3File;
            }
        }
        ContentValues values = new ContentValues();
        values.put("file_path", file.getAbsolutePath());
        values.put("download_status", 2);
        values.put("size", file.length());
        boolean byId = !TextUtils.isEmpty(item.ytVideoId);
        MediaRecordDb.updateMusicItems(context, "media_type=2 AND " + (byId ? "yt_video_id=?" : "source_website_url=?"),
                new String[]{byId ? item.ytVideoId : item.sourceWebsiteUrl}, values);
        ListSorter.onResult(downloadItem, true, 2);
        return true;
    }

    private static boolean fetch(Downloader downloader, File file) throws InterruptedException {
        boolean[] result = new boolean[1];
        CountDownLatch latch = new CountDownLatch(1);
        downloader.start(file, new DownloadCallback() {
            @Override
            public void onProgress(String downloadUrl, DownloadInfo info) {
            }

            @Override
            public void onError(String downloadUrl, Throwable e) {
                SLogger.e("[SmartDownload] fetch error: " + downloadUrl, e);
                latch.countDown();
            }

            @Override
            public void onCompleted(String downloadUrl, File f) {
                result[0] = true;
                latch.countDown();
            }
        });
        if (!latch.await(30, TimeUnit.MINUTES)) {
            downloader.cancel();
        }
        return result[0];
    }
}
