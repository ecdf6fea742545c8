/*
 * Saves a downloaded image into the device gallery and records it. saveWithCallback passes a
 * SaveRunnable to ActivityUtils.runWithPermission; when that runs, it queues a PostSaveRunnable on
 * TaskExecutor, which calls invokeSave and so saveImage. saveImage either refreshes an existing
 * record or fetches the image through Glide and copies it with copyToGallery, then reports true or
 * false to the callback.
 */
package app.repost;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.torlabex.download.engine.db.DownloadRecordDao;
import com.torlabex.download.engine.model.DownloadItem;
import com.torlabex.download.engine.util.DownloadManager;
import com.torlabex.download.engine.util.ThumbnailLoader;
import com.torlabex.download.engine.util.DownloadUtils;
import com.torlabex.whatsapp.sticker.util.ActivityUtils;
import com.torlabex.whatsapp.sticker.util.MediaFileUtils;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.filetype.FileTypeUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class GalleryImageSaver {

    private Context context;
    private DownloadItem item;

    public GalleryImageSaver(Context context, DownloadItem item) {
        this.context = context;
        this.item = item;
    }

    /**
     * Package-level entry that lets PostSaveRunnable reach the private saveImage.
     */
    static void invokeSave(GalleryImageSaver saver, SaveCallback callback) {
        saver.saveImage(callback);
    }

    /**
     * Produces downloadDir/fileName_<MMddHHmmss><0-99>.ext; the random number follows the
     * timestamp with no separator, and the extension (from the image's address) is left off when
     * unknown.
     */
    private static String buildFileName(Context context, String sourceWebSite, String address, String fileName) {
        String ext = FileTypeUtils.getExtension(context, address);

        //build new filename
        StringBuffer nameBF = new StringBuffer();
        nameBF.append(fileName);
        nameBF.append("_" + timestamp());
        // Appends 0 to 99 straight after the timestamp, e.g. name "clip", random 7 and ext "jpg"
        // give clip_<timestamp>7.jpg.
        nameBF.append((int) (Math.random() * 100));
        if (!TextUtils.isEmpty(ext)) {
            nameBF.append("." + ext);
        }
        return new File(DownloadManager.getDownloadDir(context, sourceWebSite, 1), nameBF.toString()).getAbsolutePath();
    }

    private void saveImage(SaveCallback callback) {
        boolean saveResult = true;
        // An item already recorded is not downloaded again: its row, matched by download_url, gets
        // a new create_time and source_url and the callback reports success.
        if (DownloadRecordDao.exists(context, item)) {
            ContentValues updateBuilder = new ContentValues();
            updateBuilder.put("create_time", System.currentTimeMillis());
            updateBuilder.put("source_url", item.sourceWebSite);
            DownloadRecordDao.update(context, "download_url=?", new String[]{item.getDownloadUrl()}, updateBuilder);
            if (callback != null) {
                callback.onResult(true);
            }
            return;
        }

        // downloadOnly makes Glide fetch the raw file into its cache, using the URL built by
        // ThumbnailLoader from the source site and download address.
        Future<File> future = Glide.with(context)
                .downloadOnly()
                .load(ThumbnailLoader.createGlideUrl(item.sourceWebSite, item.getDownloadUrl())).submit();
        try {
            // Blocks the worker thread for up to 20 seconds; a timeout, a missing cache file or a
            // failing copy all land in the catch and report false.
            File resource = future.get(20, TimeUnit.SECONDS);
            if (resource.exists()) {
                copyToGallery(context, resource, item);
            } else {
                throw new RuntimeException("Can't find file from cache");
            }
        } catch (Exception e) {
            saveResult = false;
            SLogger.eu("Cant save image to gallery", e, "url", item.getDownloadUrl());
        }
        if (callback != null) {
            callback.onResult(saveResult);
        }
    }

    private static String timestamp() {
        // Month, day, hour, minute and second, two digits each, ten characters in all; a new
        // formatter is built on every call.
        final SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("MMddHHmmss");
        return mSimpleDateFormat.format(new Date(System.currentTimeMillis()));
    }

    public void saveWithCallback(SaveCallback callback) {
        ActivityUtils.runWithPermission(context, new SaveRunnable(this, callback));
    }

    public void copyToGallery(Context context, File srcFile, DownloadItem item) {
        File destFile = new File(buildFileName(context, item.sourceWebSite, item.getDownloadUrl(), DownloadUtils.getSourceName(item)));

        String originalPath = MediaFileUtils.saveToGallery(srcFile.getAbsolutePath(), destFile.getAbsolutePath());
        // An empty path from saveToGallery means the copy failed: nothing is recorded, and the
        // thrown exception becomes a false result in saveImage.
        if (!TextUtils.isEmpty(originalPath)) {
            item.downloadStatus = 3;
            item.downloadProgress = 100;
            item.downloadMediaFormat.localFilePath = originalPath;
            // Size is read from destFile, while the stored path and extension come from the path
            // saveToGallery returned.
            item.downloadMediaFormat.fileSize = destFile.length();
            item.downloadMediaFormat.ext = FileTypeUtils.getExtension(context, originalPath);
            item.downloadMediaFormat.mediaType = 1;
            DownloadRecordDao.insert(context, item);
        } else {
            SLogger.eu("Cant save image to gallery");
            throw new RuntimeException("Cant save image to gallery");
        }
    }
}
