/*
 * Runs downloads one at a time. enqueueTask stores each item as a database record and, when no
 * task is active, starts it on a background executor, where startDownload loads the record,
 * resolves a media format if the item has no download URL, picks a destination file and hands it
 * to a cached Downloader. Progress, errors and completion come back through one DownloadCallback
 * per task, which updates the record, the notification and any caller callback registered under
 * the same download URL, delivered on the UI thread. On success the file may be converted to MP3
 * with FFmpeg and copied into the gallery, and 1.5 s later another record is requested by passing
 * id -1. The volatile currentTask is the shared busy flag: it is set before the async start and
 * cleared on finish, failure, cancel, delete or a 60 s progress watchdog.
 */
package com.torlabex.download.engine.util;

import app.res.ids.CommonStringIds;

import parser.VideoParser;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import api.ApiUrls;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torlabex.download.engine.db.DownloadRecordDao;
import com.torlabex.download.engine.db.MusicContract;
import com.torlabex.download.engine.db.MusicItemDao;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.db.MusicLibraryDao;
import com.torlabex.download.engine.download.DownloadInfo;
import com.torlabex.download.engine.model.DownloadItem;
import com.torlabex.download.engine.model.MediaFormat;
import com.torlabex.download.engine.model.SourceInfo;
import com.torlabex.download.engine.service.DownloadBackgroundService;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityUtils;
import com.torlabex.whatsapp.sticker.util.MediaFileUtils;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.HashUtils;
import com.dalmelia.lib.uitls.NetUtil;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.uitls.FileUtils;
import com.dalmelia.lib.uitls.StorageUtils;
import com.dalmelia.linux.Command;
import com.dalmelia.linux.CommandExecutor;

import config.RemoteConfig;

import downloader.DownloadCallback;
import downloader.Downloader;
import downloader.DownloaderFactory;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.engine.EngineCallback;
import app.engine.EngineLoader;

import prefs.PreferenceStore;

import toast.ToastUtils;

public class DownloadManager {
    /**
     * Lazily created in getInstance; volatile so the double-checked locking there publishes a
     * fully built instance.
     */
    private static volatile DownloadManager instance;

    /**
     * Caller callbacks keyed by download URL, removed by removeFromMaps, cancelDownload or
     * removeCallback; the notify methods drop events for a URL with no entry.
     */
    private Map<String, DownloadCallback> callbacks = Collections.synchronizedMap(new HashMap<>());
    /**
     * Downloader per download URL, filled by getDownloader so cancel and delete reach the same
     * instance that was started.
     */
    private Map<String, Downloader> downloaders = Collections.synchronizedMap(new HashMap<>());
    /**
     * Last reported progress per URL, written on each progress event and saved into the record
     * when a download fails or is cancelled.
     */
    private Map<String, Float> progressMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * Failure count per URL used by handleDownloadFailure; removeFromMaps does not clear it, so
     * counts add up over every attempt at the same URL while this manager lives.
     */
    private Map<String, Integer> retryCounts = Collections.synchronizedMap(new HashMap<>());

    /**
     * Non-null while a download is being prepared or running; hasActiveTask and enqueueTask read
     * it to keep to one task at a time.
     */
    private volatile DownloadTask currentTask = null;

    // 超时未收到进度回调时清除当前任务
    private Handler handler = new Handler(Looper.getMainLooper()) {
        // The only message posted to this handler is 10101, sent 60 s after the last progress
        // event; receiving it drops the current task so a stalled download no longer blocks new
        // ones.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            currentTask = null;
        }
    };

    /**
     * Resolves a concrete media format for an item that has no download URL yet by parsing its
     * source page, blocking the calling thread for up to 30 s. It returns true and saves the item
     * only when a format matching item.resolution was found; a parse failure, no match, a timeout
     * or a missing sourceWebSite or resolution all give false.
     */
    private boolean pickResolution(Context context, DownloadItem item) {
        if (!TextUtils.isEmpty(item.sourceWebSite)
                && item.resolution != null) {
            // One-element array so the anonymous callback can set the result that the waiting
            // thread reads after the latch.
            boolean tempResult[] = new boolean[1];
            CountDownLatch countDownLatch = new CountDownLatch(1);
            VideoParser.parse(Framework.getContext(), item.sourceWebSite, new VideoParser.ParseCallback() {
                @Override
                public void onParseSuccess(String pageUrl, SourceInfo sourceInfo) {
                    MediaFormat mediaFormat = MediaSourceHelper.findMediaFormat(sourceInfo, item.resolution);
                    // A missing format goes through the error path, so the toast is shown and the
                    // latch is still released.
                    if (mediaFormat == null) {
                        onParseError(pageUrl, new RuntimeException("cannot find media format"));
                        return;
                    }

                    item.downloadMediaFormat = mediaFormat;
                    item.duration = sourceInfo.getDefaultDuration();
                    tempResult[0] = true;

                    SLogger.d("pickup download resolution, target: " + item.resolution + ", result: " + mediaFormat.resolution);
                    countDownLatch.countDown();
                }

                private void showParseError() {
                    ToastUtils.makeText(Framework.getContext(), CommonStringIds.parseFailed).show();
                }

                @Override
                public void onParseError(String pageUrl, Exception e) {
                    ThreadUtils.runOnUiThread(()->showParseError());
                    countDownLatch.countDown();
                }
            });
            try {
                // The return value of await is ignored: after a timeout tempResult is still false,
                // so the method reports failure.
                countDownLatch.await(30L, TimeUnit.SECONDS);
            } catch (Exception e) {
            }
            if (tempResult[0]) {
                DownloadRecordDao.updateItem(context, item);
            }
            return tempResult[0];
        }
        return false;
    }

    /**
     * Names the file either from a hash (when the randomFileName remote flag is on) or from the
     * title, then adds the extension. For YouTube sources the name is fitted into 80 characters
     * with "_y_" plus the video id kept at the end of the core name.
     */
    private static String buildFileName(DownloadItem item) {
        StringBuffer fileName = new StringBuffer();
        if (isRandomFileName()) {
            fileName.append(buildBaseFileName(item));
        } else {
            fileName.append(buildTitleName(item));
        }
        // An empty name here means the title became empty after sanitizing, so the hash-based name
        // is used instead.
        if (fileName.length() == 0) {
            fileName.append(buildBaseFileName(item));
        }

        if (!TextUtils.isEmpty(item.getExtension())) {
            fileName.append("." + item.getExtension());
        }
        if (DownloadUtils.isYoutubeUrl(item.sourceWebSite)) {
            return truncateFileName(fileName.toString(), "_y_" + item.getVideoId(), 80);
        } else {
            return fileName.toString();
        }
    }

    /**
     * A non-empty "track" extra wins over the title, and a missing title becomes the current time
     * in milliseconds. The sanitized result is capped at 80 characters.
     */
    private static String buildTitleName(DownloadItem item) {
        String name = item.title;
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(System.currentTimeMillis());
        }
        if (item.mExtraData != null) {
            String track = (String) item.mExtraData.get("track");
            if (!TextUtils.isEmpty(track)) {
                name = track;
            }
        }

        // 文件名去掉特殊符号
        name = FileUtils.sanitizeFileName(name);
        if (name.length() > 80) {
            name = name.substring(0, 80);
        }
        return name;
    }

    /**
     * Source name, an underscore, the hash of the item, plus the MP3 tag for audio formats, e.g.
     * source name "abc" gives "abc_<hash>". downloadMediaFormat must be set, since both the tag
     * check and the hash read it.
     */
    private static String buildBaseFileName(DownloadItem item) {
        StringBuffer baseName = new StringBuffer();
        baseName.append(DownloadUtils.getSourceName(item));
        baseName.append("_" + buildHashName(item));
        if (item.downloadMediaFormat.resolution.isAudioFormat()) {
            baseName.append(Mp3Constants.mp3Tag);
        }
        return baseName.toString();
    }

    /**
     * The outer check avoids locking once the instance exists; the inner one stops two threads
     * that both saw null from creating two instances.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * If a file with the built name already exists, or the source contains the YouTube base URL, a
     * random prefix from 0 to 99 and an underscore is added, e.g. "name.mp4" becomes
     * "37_name.mp4".
     */
    public static File getDestFile(Context context, DownloadItem item) {
        String fileName = buildFileName(item);
        File destFile = buildFile(context, item.sourceWebSite, item.getMediaType(), fileName);
        if (destFile.exists() || item.sourceWebSite.contains(ApiUrls.getYoutubeUrl())) {
            fileName = (int) (Math.random() * 100) + "_" + fileName;
            destFile = buildFile(context, item.sourceWebSite, item.getMediaType(), fileName);
        }
        SLogger.d("Save to dest file name:" + destFile.getAbsolutePath());
        return destFile;
    }

    public static File buildFile(Context context, String refer, int mediaType, String fileName) {
        return new File(getDownloadDir(context, refer, mediaType), fileName);
    }

    private DownloadCallback getCallback(String key) {
        return callbacks.get(key);
    }

    /**
     * Picks the folder in this order: the app's private files/download folder for YouTube sources
     * when saving those to the phone is off, the external cache folder on Android 11 and later
     * when it is available, else the public default folder for the media type.
     */
    public static String getDownloadDir(Context context, String refer, int mediaType) {
        if (DownloadUtils.isYoutubeUrl(refer) && !Framework.getConfig().supportYTSave2Phone()) {
            File file = new File(context.getFilesDir(), "download");
            if (!file.exists()) {
                file.mkdirs();
            }
            return file.getAbsolutePath();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            File dataDir = context.getExternalCacheDir();
            if (dataDir != null) {
                return dataDir.getAbsolutePath();
            }
        }
        return getDefaultDir(context, mediaType);
    }

    /**
     * Counter raised only while the VIP config is enabled; see increaseDownloadedCount.
     */
    public static int getDownloadedCount() {
        return PreferenceStore.getInt("downloaded_count", 0);
    }

    public static int getKeyDownloadedCount() {
        return PreferenceStore.getInt("key_downloaded_count", 0);
    }

    private static File getStorageFile(Context context, int mediaType, String fileName) {
        return new File(getDefaultDir(context, mediaType), fileName);
    }

    /**
     * Builds the public path a library item is copied to: the sanitized track name cut to 80
     * characters, its old extension, and for items with a YouTube video id the "_y_" suffix fitted
     * within 80 characters by truncateFileName.
     */
    public static String getLibraryFilePath(Context context, MusicItemInfo musicItem) {
        String extension = FileUtils.getExtension(musicItem.getLocalFilePath());
        String safeFileName = FileUtils.sanitizeFileName(musicItem.getTrack());
        if (safeFileName.length() > 80) {
            safeFileName = safeFileName.substring(0, 80);
        }
        if (!TextUtils.isEmpty(extension)) {
            safeFileName += "." + extension;
        }
        if (!TextUtils.isEmpty(musicItem.ytVideoId)) {
            safeFileName = truncateFileName(safeFileName, "_y_" + musicItem.ytVideoId, 80);
        }
        File file = getStorageFile(context, musicItem.mediaType, safeFileName);
        return file.getAbsolutePath();
    }

    /**
     * key_downloaded_count grows on every successful download, downloaded_count only while VIP is
     * enabled.
     */
    public static void increaseDownloadedCount() {
        if (Framework.getConfig().isVipEnabled()) {
            PreferenceStore.putInt("downloaded_count", getDownloadedCount() + 1);
        }
        PreferenceStore.putInt("key_downloaded_count", getKeyDownloadedCount() + 1);
    }

    /**
     * Media type 2 goes to the public Music folder. Other types go to the StorageUtils download
     * folder, created if missing, except on the two device brands checked below, which get the
     * public DCIM folder.
     */
    private static String getDefaultDir(Context context, int mediaType) {
        if (mediaType == 2) {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath();
        }
        String brand = Build.BRAND.toLowerCase();
        if (!brand.contains("oppo") && !brand.contains("vivo")) {
            File file = new File(StorageUtils.getDownloadDir(context));
            if (!file.exists()) {
                file.mkdirs();
            }
            return file.getAbsolutePath();
        }
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
    }

    /**
     * True only for paths under the app's private files/download folder, the folder getDownloadDir
     * uses for YouTube sources that are not saved to the phone.
     */
    public static boolean isInDownloadDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File downloadDir = new File(Framework.getContext().getFilesDir(), "download");
        return path.startsWith(downloadDir.getAbsolutePath());
    }

    private static boolean isRandomFileName() {
        return RemoteConfig.getBoolean(Framework.getContext(), false, "video_parse", "randomFileName");
    }

    private static void callbackComplete(DownloadCallback callback, String downloadUrl, File file) {
        callback.onCompleted(downloadUrl, file);
    }

    private static void showNoSpaceToast(Context context) {
        ToastUtils.makeText(context, CommonStringIds.noSpaceLeft, android.widget.Toast.LENGTH_LONG).show();
    }

    private static void callbackError(DownloadCallback callback, String downloadUrl, Throwable e) {
        callback.onError(downloadUrl, e);
    }

    private static void sendDownloadCompletedBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.torlabex.action.download.completed");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Id -1 asks startDownload for a record without naming one; DownloadRecordDao.queryItem
     * decides which record that is.
     */
    private void retryDownload(Context context) {
        executeAsync(context, -1);
    }

    /**
     * Runs on a TaskExecutor thread, so the blocking pickResolution is allowed here. A missing
     * record clears currentTask so the manager becomes idle again.
     */
    private void startDownload(Context context, long downloadId) {
        DownloadItem item = DownloadRecordDao.queryItem(context, downloadId);
        if (item == null) {
            currentTask = null;
            return;
        }
        if (TextUtils.isEmpty(item.getDownloadUrl())) {
            // No URL means no format was picked yet; the format is resolved now and the record
            // updated before the task is built.
            if (!pickResolution(context, item)) {
                notifyError(context, item.sourceWebSite, new RuntimeException("cannot find download mediaFormat"));
                DownloadRecordDao.updateStatus(context, item, 2);
                // The record is marked failed (2), so the retry through executeAsync with id -1
                // after 1.5 s goes on to the next record instead of returning to the same record.
                ThreadUtils.postDelayed(()->retryDownload(context), 1500);
                return;
            }
        }

        DownloadTask task = new DownloadTask();
        // The destination is chosen only after pickResolution, because buildFileName reads the
        // format id, resolution and extension of the item.
        task.file = getDestFile(Framework.getContext(), item);
        task.item = item;
        executeDownload(context, task);
    }

    private static void showDownloadFailedToast() {
        ToastUtils.makeText(Framework.getContext(), CommonStringIds.downloadFailed).show();
    }

    /**
     * Opens the review screen only when the context resolves to an Activity; from a service or
     * application context nothing happens.
     */
    private static void checkReviewAfterDownload(Context context, DownloadItem item) {
        Context activity = ActivityUtils.resolveContext(context);
        if (activity instanceof Activity) {
            SLogger.d("download completed and check review");
            DownloadUtils.openReviewActivity(activity, item);
        }
    }

    /**
     * Answers a caller whose item is already downloaded with the file of the first record for the
     * same URL with status 3 for which hasDownloaded is true; if no record qualifies, the callback
     * is never called.
     */
    private static void notifyCallbackWithFile(DownloadCallback callback, Context context, DownloadItem item, String downloadUrl) {
        if (callback != null) {
            for (DownloadItem record : DownloadRecordDao.query(context, "download_url=? AND download_status=3", new String[]{downloadUrl})) {
                if (record.hasDownloaded()) {
                    callback.onCompleted(downloadUrl, new File(record.getDownloadedFilePath()));
                    return;
                }
            }
        }
    }

    /**
     * The notify methods look up the caller callback by URL on the calling thread and hand the
     * call to the UI thread, doing nothing when none is registered.
     */
    private void notifyFileReady(Context context, String downloadUrl, File file) {
        if (getCallback(downloadUrl) == null) {
            return;
        }
        DownloadCallback callback = getCallback(downloadUrl);
        ThreadUtils.runOnUiThread(()->callbackComplete(callback, downloadUrl, file));
    }

    /**
     * An error message containing "No space left" also shows a long no-space toast before the
     * callback gets the error.
     */
    private void notifyError(Context context, String downloadUrl, Throwable e) {
        if (getCallback(downloadUrl) == null) {
            return;
        }

        if (e != null && !TextUtils.isEmpty(e.getMessage())) {
            if (e.getMessage().contains("No space left")) {
                ThreadUtils.runOnUiThread(()->showNoSpaceToast(context));
            }
        }
        DownloadCallback callback = getCallback(downloadUrl);
        ThreadUtils.runOnUiThread(()->callbackError(callback, downloadUrl, e));
    }

    private void notifyProgress(Context context, String downloadUrl, DownloadInfo info) {
        if (getCallback(downloadUrl) == null) {
            return;
        }

        DownloadCallback callback = getCallback(downloadUrl);
        ThreadUtils.runOnUiThread(()->callbackProgress(callback, downloadUrl, info));
    }

    private static void callbackProgress(DownloadCallback callback, String downloadUrl, DownloadInfo info) {
        callback.onProgress(downloadUrl, info);
    }

    /**
     * Deletes the partial file and stores a status in the record: -1 when a retry is allowed, else
     * 2. A retry is allowed only when isRetry is set, the network is up and this is the URL's
     * first counted failure: the first failure makes the count 1 and gives -1, the second makes it
     * 2 and gives 2.
     */
    private void handleDownloadFailure(DownloadItem item, File destFile, boolean isRetry) {
        ThreadUtils.runOnUiThread(()->showDownloadFailedToast());
        if (destFile.exists()) {
            destFile.delete();
        }
        String downloadUrl = item.getDownloadUrl();

        int downloadStatus = 2;
        // 网络环境的异常，可以重试
        if (isRetry && NetUtil.isNetworkAvailable(Framework.getContext())) {
            Integer count = retryCounts.get(downloadUrl);
            if (count == null) {
                count = 0;
            }
            count++;
            if (count < 2) {
                downloadStatus = -1;
            }
            retryCounts.put(downloadUrl, count);
        }

        // The last known progress is written with the status so the record keeps how far the
        // failed download got.
        ContentValues values = new ContentValues();
        values.put("download_status", downloadStatus);
        if (progressMap.containsKey(downloadUrl)) {
            values.put("download_progress", progressMap.get(downloadUrl));
        }
        DownloadRecordDao.update(Framework.getContext(), item.id, values);
        removeFromMaps(item);
    }

    private void removeFromMaps(DownloadItem item) {
        callbacks.remove(item.getDownloadUrl());
        downloaders.remove(item.getDownloadUrl());
        progressMap.remove(item.getDownloadUrl());
    }

    /**
     * On failure, posts the failed notification, records the failure with retry allowed and
     * reports it to ListSorter. On success, counts the download, optionally converts to MP3,
     * copies the file to the gallery unless it is a YouTube source kept private, and writes status
     * 3, progress 100, path and size to the record.
     */
    private void onDownloadFinished(Context context, DownloadItem item, File destFile, boolean isSuccess) {
        if (!isSuccess) {
            DownloadNotificationHelper.notifyFailed(context, item);
            handleDownloadFailure(item, destFile, true);
            ListSorter.onResult(item, false, 1);
            return;
        }

        increaseDownloadedCount();
        // While FFmpeg runs the notification shows CONVERT_PROGRESS; if no MP3 comes out, the
        // original file is kept and used.
        if (item.shouldConvertMp3()) {
            DownloadInfo info = new DownloadInfo();
            info.progress = DownloadInfo.CONVERT_PROGRESS;
            DownloadNotificationHelper.notifyProgress(context, item, info);

            SLogger.d("start to convert webm to mp3, path: " + destFile.getAbsolutePath());
            File mp3File = convertToMp3(context, item.sourceWebSite, destFile);
            if (mp3File != null && mp3File.exists()) {
                destFile = mp3File;
                SLogger.d("convert webm to mp3 completed, path: " + destFile.getAbsolutePath());
            }
        }
        DownloadInfo info = new DownloadInfo();
        info.progress = 100;
        DownloadNotificationHelper.notifyCompleted(context, item, info);

        String destFilePath = destFile.getAbsolutePath();
        if (!DownloadUtils.isYoutubeUrl(item.sourceWebSite) || Framework.getConfig().supportYTSave2Phone()) {
            destFilePath = MediaFileUtils.saveFileToGallery(destFile.getAbsolutePath(), destFile.getAbsolutePath(), item.getMusicInfo());
            // An empty path means the gallery copy failed; that counts as a failure without retry,
            // so status 2 is stored.
            if (TextUtils.isEmpty(destFilePath)) {
                handleDownloadFailure(item, destFile, false);
                ListSorter.onResult(item, false, 1);
                return;
            }
        }
        item.downloadMediaFormat.localFilePath = destFilePath;
        item.downloadProgress = 100;
        item.downloadStatus = 3;
        long fileSize = item.getFileSize();

        ContentValues values = new ContentValues();
        values.put("download_progress", 100);
        values.put("download_status", 3);
        values.put("file_path", destFilePath);
        // The size known from the item is preferred; zero or less falls back to the length of the
        // file on disk.
        values.put("file_size", fileSize > 0 ? fileSize : destFile.length());
        DownloadRecordDao.update(context, item.id, values);
        SLogger.d("Download complete and save to gallery, url:" + item.getDownloadUrl() + ", destFile:" + destFilePath);
        removeFromMaps(item);

        // On Android 11 and later the download went to the external cache folder, so once the
        // gallery copy exists the cache file is removed; a path containing "download", such as the
        // private files/download folder, is kept because it is the stored file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!destFile.getAbsolutePath().contains("download")) {
                destFile.delete();
            }
        }

        DownloadUtils.onDownloadCompleted(Framework.getContext(), item.title);
        ListSorter.onResult(item, true, 1);
        ThreadUtils.postDelayed(()->checkReviewAfterDownload(context, item), 1000);
        // Every media type except 1 is also added to the music library.
        if (item.downloadMediaFormat.mediaType != 1) {
            MusicLibraryDao.addItem(context, item);
        }
    }

    /**
     * Moves a file into the public library: copies it to the path from getLibraryFilePath with
     * track and artist tags, points the content provider rows, the MusicItemDao entry and the
     * library table at the new path, then deletes the old file. Returns false without changes when
     * the source file is missing or the copy fails.
     */
    public static boolean saveToLibrary(Context context, MusicItemInfo musicItem) {
        String localFilePath = musicItem.getLocalFilePath();
        if (TextUtils.isEmpty(localFilePath) || !new File(localFilePath).exists()) {
            SLogger.d("[save2Library] cannot save to library, local file is not exist, path: " + localFilePath);
            return false;
        }
        Bundle attrs = new Bundle();
        attrs.putString("track", musicItem.getTrack());
        attrs.putString("artist", musicItem.getArtist());

        String destFileName = getLibraryFilePath(context, musicItem);
        String destFilePath = MediaFileUtils.saveFileToGallery(localFilePath, destFileName, attrs);
        if (TextUtils.isEmpty(destFilePath) || !new File(destFilePath).exists()) {
            SLogger.e("[save2Library] save smart download to library error");
            return false;
        }

        ContentValues values = new ContentValues();
        values.put("download_status", 1);
        values.put("file_path", destFilePath);
        // Rows are matched by their old file path, so every row holding that path is set to status
        // 1 and the new path.
        int updateRet = context.getContentResolver().update(
                MusicContract.CONTENT_URI,
                values,
                "file_path=?",
                new String[]{localFilePath});
        SLogger.d("[save2Library] update file path and download type, filePath: " + destFilePath + ", result: " + updateRet);
        MusicItemDao.replaceFilePath(musicItem, localFilePath, destFilePath);

        MusicLibraryDao.updateFilePath(context, localFilePath, destFilePath);

        // The broadcast is posted 1 s later, after the database updates above have already been
        // made.
        ThreadUtils.postDelayed(()->sendDownloadCompletedBroadcast(context), 1000);
        FileUtils.deleteFile(localFilePath);
        SLogger.d("[save2Library] saved to library, destFilePath: " + destFilePath);
        return true;
    }

    /**
     * Waits for the FFmpeg engine to load, then runs the same task again with the same file; if
     * loading fails, the task is finished as a failed download and the manager becomes idle.
     */
    private void scheduleDownloadWhenFfmpegReady(Context context, DownloadTask task) {
        EngineLoader.loadWithCallback(new EngineCallback.EmptyEngineCallback() {
            @Override
            public void onFailed(String reason) {
                notifyError(context, task.item.getDownloadUrl(), new RuntimeException(reason));
                onDownloadFinished(context, task.item, task.file, false);
                currentTask = null;
            }

            @Override
            public void onReady() {
                executeDownload(context, task);
            }
        });
    }

    private void executeAsync(Context context, long downloadId) {
        TaskExecutor.execute(()->startDownload(context, downloadId));
    }

    /**
     * Appends addedName before the extension and keeps the whole name within maxNameCharCount by
     * cutting the core name. Example: a 90-character core, ".mp4" and "_y_abc" make 100
     * characters, so the core is cut to 80 - 6 - 4 = 70 characters and the result is exactly 80.
     * When addedName and extension alone exceed the limit, substring throws and the name is
     * returned unchanged.
     */
    private static String truncateFileName(String fileName, String addedName, int maxNameCharCount) {
        try {
            int lastDotIndex = fileName.lastIndexOf(".");
            String extensionName = "";
            if (lastDotIndex != -1) {
                extensionName = fileName.substring(lastDotIndex);
            }
            String coreFileName = fileName;
            if (lastDotIndex != -1) {
                coreFileName = fileName.substring(0, lastDotIndex);
            }

            String newCoreFileName = coreFileName + addedName;
            if (newCoreFileName.length() + extensionName.length() > maxNameCharCount) {
                newCoreFileName = coreFileName.substring(0, maxNameCharCount - addedName.length() - extensionName.length()) + addedName;
            }
            fileName = newCoreFileName + extensionName;
        } catch (Exception e) {
            // 截取失败时保留原文件名
        }
        return fileName;
    }

    /**
     * Converts with an FFmpeg shell command, waiting up to 240 s for it to finish. The MP3 goes to
     * the folder used for media type 2, named with "webm" replaced by "mp3"; the source file is
     * deleted only when the MP3 exists, and null is returned when it does not.
     */
    public static File convertToMp3(Context context, String refer, File webmFile) {
        String mp3DestDir = getDownloadDir(context, refer, 2);
        String mp3FileName = webmFile.getName().replace("webm", "mp3");
        File mp3File = new File(mp3DestDir, mp3FileName);

        StringBuffer command = new StringBuffer();
        // Paths are quoted so names with spaces stay one argument; -y overwrites an MP3 left by an
        // earlier run and -vn drops the video stream.
        command.append("ffmpeg -y -i \"").append(webmFile.getAbsolutePath())
                .append("\" -f mp3 -vn \"")
                .append(mp3File.getAbsolutePath() + "\"");
        long start = System.currentTimeMillis();

        CountDownLatch countLatch = new CountDownLatch(1);
        CommandExecutor.execute(new Command(command.toString(), 1000 * 120), new CommandExecutor.Callback() {

            @Override
            public boolean shouldIgnore(String line) {
                // Output lines mentioning subtitles or an existing file are marked for the
                // executor to ignore.
                return line.contains("subtitle") || line.contains("already exists");
            }

            @Override
            public void onOutput(String line) {
            }

            @Override
            public void onExecuted(String reason, String outputPath) {
                countLatch.countDown();
            }
        });

        try {
            countLatch.await(240, TimeUnit.SECONDS);
        } catch (Exception e) {
        }

        long end = System.currentTimeMillis();
        SLogger.d("convert to mp3 spent time: " + (end - start));

        if (mp3File.exists()) {
            webmFile.delete();
        }
        return mp3File.exists() ? mp3File : null;
    }

    /**
     * Hashes source URL, title and format id together, so the same item in the same format always
     * gets the same name; getDestFile adds a prefix when that file already exists.
     */
    private static String buildHashName(DownloadItem item) {
        StringBuffer hashName = new StringBuffer();
        hashName.append(item.sourceWebSite);
        if (!TextUtils.isEmpty(item.title)) {
            hashName.append(item.title);
        }
        hashName.append(item.downloadMediaFormat.formatId);
        hashName = new StringBuffer(HashUtils.hash(hashName.toString()));
        return hashName.toString();
    }

    private static class DownloadTask {
        public DownloadItem item;
        public File file;
    }

    /**
     * Marks the task current, sets the record to status 0 and starts the downloader. onError and
     * onCompleted clear currentTask and request another record after 1.5 s; an FFmpeg error in
     * onProgress instead waits for the engine and runs this task again.
     */
    private void executeDownload(Context context, DownloadTask task) {
        currentTask = task;
        ListSorter.onStart(task.item);
        SLogger.d("Start to execute download task, name: " + task.item.title);

        DownloadNotificationHelper.notifyProgress(context, task.item, new DownloadInfo());

        task.item.downloadStatus = 0;
        DownloadRecordDao.updateStatus(context, currentTask.item, 0);
        Downloader downloader = getDownloader(context, task.item);
        downloader.start(task.file, new DownloadCallback() {

            private void startNextAfterError() {
                executeAsync(Framework.getContext(), -1);
            }

            private void startNextAfterCompleted() {
                executeAsync(Framework.getContext(), -1);
            }

            @Override
            public void onProgress(String downloadUrl, DownloadInfo info) {
                // An FFmpeg error is taken as the engine not being ready unless fake status is
                // configured; the watchdog is removed so the wait for the engine does not clear
                // the task.
                if (info.isFFMPEGError && !Framework.getConfig().isFakeStatus()) {
                    notifyProgress(context, downloadUrl, info);
                    handler.removeMessages(10101);
                    scheduleDownloadWhenFfmpegReady(context, task);
                    SLogger.w("schedule download when ffmpeg not ready");
                    return;
                }

                // Each progress event pushes the 60 s watchdog back, so only 60 s without any
                // event lets the handler clear currentTask.
                handler.removeMessages(10101);
                handler.sendEmptyMessageDelayed(10101, 60000L);

                // A resumed item is set back to status 0 on its first progress event, in memory
                // and in the record.
                if (task.item.isResumed()) {
                    task.item.downloadStatus = 0;
                    DownloadRecordDao.updateStatus(context, task.item, 0);
                }

                notifyProgress(context, downloadUrl, info);
                progressMap.put(downloadUrl, info.progress);

                // At 100 the progress notification is skipped and left to onDownloadFinished,
                // which posts the completed notification.
                if (info.progress < 100) {
                    DownloadNotificationHelper.notifyProgress(context, task.item, info);
                }

            }

            @Override
            public void onError(String downloadUrl, Throwable error) {
                handler.removeMessages(10101);
                notifyError(context, downloadUrl, error);
                onDownloadFinished(context, task.item, task.file, false);
                currentTask = null;
                ThreadUtils.postDelayed(this::startNextAfterError, 1500);
                // The error is logged upstream only once the URL has failed at least twice, as
                // counted by handleDownloadFailure inside onDownloadFinished above.
                Integer count = retryCounts.get(task.item.getDownloadUrl());
                if (count != null && count >= 2) {
                    SLogger.eu("[Download]Download media source error", error,
                            new Object[]{"url", downloadUrl, "source", task.item.sourceWebSite});
                }
            }

            @Override
            public void onCompleted(String downloadUrl, File file) {
                handler.removeMessages(10101);
                // The caller is notified before onDownloadFinished, so it gets the downloaded file
                // rather than the MP3 or gallery copy, and before removeFromMaps drops its
                // callback.
                notifyFileReady(context, downloadUrl, file);
                onDownloadFinished(context, task.item, file, true);
                currentTask = null;
                ThreadUtils.postDelayed(this::startNextAfterCompleted, 1500);
                SLogger.d("[Download]Download completed, downloadUrl:" + downloadUrl);
            }
        });
    }

    /**
     * Returns the cached downloader for the item's URL or creates one; a null from the factory is
     * returned without caching.
     */
    public Downloader getDownloader(Context context, DownloadItem item) {
        Downloader downloader = downloaders.get(item.getDownloadUrl());
        if (downloader != null) {
            return downloader;
        }

        downloader = DownloaderFactory.create(context, item);
        if (downloader != null) {
            downloaders.put(item.getDownloadUrl(), downloader);
        }
        return downloader;
    }

    public boolean hasActiveTask() {
        return currentTask != null;
    }

    public boolean hasCallback(DownloadItem item) {
        return callbacks.containsKey(item.getDownloadUrl());
    }

    /**
     * Compares the given URL with the active task's URL; any exception during the check gives
     * false.
     */
    public boolean isCurrentTask(String downloadUrl) {
        try {
            return currentTask != null
                    && currentTask.item != null
                    && !TextUtils.isEmpty(downloadUrl)
                    && downloadUrl.equals(currentTask.item.getDownloadUrl());
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Stops the downloader, stores status 1 with the last progress and drops the caller callback;
     * the downloader stays cached. With isSync set another record is requested at once.
     */
    public void cancelDownload(DownloadItem item, boolean isSync) {
        Downloader downloader = getDownloader(Framework.getContext(), item);
        if (downloader == null) {
            return;
        }

        downloader.cancel();
        currentTask = null;
        ContentValues values = new ContentValues();
        values.put("download_status", 1);
        if (progressMap.containsKey(item.getDownloadUrl())) {
            values.put("download_progress", progressMap.get(item.getDownloadUrl()));
        }
        DownloadRecordDao.update(Framework.getContext(), item.id, values);
        callbacks.remove(item.getDownloadUrl());
        if (isSync) {
            executeAsync(Framework.getContext(), -1);
        }
    }

    public void removeCallback(String downloadUrl) {
        callbacks.remove(downloadUrl);
    }

    /**
     * Cancels the downloader and reports the removal to ListSorter; if the item is the current
     * task, the background service is stopped and the manager becomes idle. The record itself is
     * not changed here.
     */
    public void deleteDownload(Context context, DownloadItem item) {
        Downloader downloader = getDownloader(context, item);
        if (downloader == null) {
            return;
        }

        ListSorter.onDelete(item);
        downloader.cancel();
        if (currentTask != null && currentTask.item.equals(item)) {
            DownloadBackgroundService.stop(context);
            currentTask = null;
        }
    }

    /**
     * A request for a different item cancels the running one first, without requesting another
     * record, so the new item can become current.
     */
    public void enqueueDownload(DownloadItem item, DownloadCallback callback) {
        if (currentTask != null && !item.equals(currentTask.item)) {
            cancelDownload(currentTask.item, false);
        }
        enqueueTask(Framework.getContext(), item, callback);
    }

    /**
     * Synchronized so two callers cannot both see currentTask as null and start two downloads.
     */
    public synchronized void enqueueTask(Context context, DownloadItem item, DownloadCallback callback) {
        final String downloadUrl = item.getDownloadUrl();
        // An item that is already downloaded is answered at once with the file of its downloaded
        // record, and no record is inserted.
        if (DownloadRecordDao.isDownloaded(context, item)) {
            ThreadUtils.runOnUiThread(()->notifyCallbackWithFile(callback, context, item, downloadUrl));
            return;
        }

        if (callback != null && !TextUtils.isEmpty(downloadUrl)) {
            callbacks.put(downloadUrl, callback);
        }
        // insert gives the record id that startDownload later loads.
        item.id = DownloadRecordDao.insert(context, item);

        // currentTask is set here, before the async start, so enqueues arriving meanwhile only add
        // records, which are picked up later through the id -1 runs.
        if (currentTask == null) {
            DownloadTask task = new DownloadTask();
            task.item = item;
            currentTask = task;

            executeAsync(context, item.id);
        }
    }

    public void registerCallback(String downloadUrl, DownloadCallback callback) {
        callbacks.put(downloadUrl, callback);
    }
}
