/*
 * Helpers that sort media files by type, read their metadata, delete them and copy them into the
 * shared media store, with branches for each Android release. Deletion runs deleteFiles, then on R
 * and later deletePathsAsUris and deleteUris. deleteUris picks a consent request, plain file
 * deletion or a documents call from the first Uri, and reports through ResultCallback. Saving runs
 * saveFileToGallery, then a create*Uri helper, insertMediaUri and copyFileToUri, and reads the
 * stored path back with getDataPath. The folder constants share appFolderName, which is fixed once
 * at class load.
 */
package com.torlabex.whatsapp.sticker.util;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.MimeTypeMap;

import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.FileUtils;
import com.dalmelia.lib.uitls.MediaUtils;
import com.dalmelia.lib.uitls.SelectionBuilder;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.uitls.filetype.FileTypeUtils;
import com.dalmelia.library.base.ui.BaseActivity;
import permission.PermissionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public abstract class MediaFileUtils {
    /**
     * Read from Framework's context when the class loads, so that context must already be set; the
     * three app folders below nest under this name.
     */
    private static String appFolderName = ThreadUtils.getAppName(Framework.getContext());

    private static final String picturesPath = Environment.DIRECTORY_PICTURES + "/" + appFolderName;
    private static final String dcimPath = Environment.DIRECTORY_DCIM + "/" + appFolderName;
    /**
     * Music files go straight into the shared Music folder, with no app subfolder.
     */
    private static final String musicPath = Environment.DIRECTORY_MUSIC;
    private static final String documentsPath = Environment.DIRECTORY_DOCUMENTS + "/" + appFolderName;

    public static class MediaMetadata2 {
        public long duration;
        public int width;
        public int height;

        /**
         * Example: 1920 and 1080 give "1920x1080"; a 0 in either dimension gives "".
         */
        public String getResolutionText() {
            if (width == 0 || height == 0) {
                return "";
            }

            return width + "x" + height;
        }
    }

    /**
     * Returns null for a name with no dot, a leading dot or a trailing dot: ".nomedia" and "clip."
     * give null, while "clip.MP4" gives "MP4" with its case kept.
     */
    private static String getFileExtension(String name) {
        int dotIndex = name.lastIndexOf('.');
        if ((dotIndex <= 0) || (dotIndex >= (name.length() - 1))) {
            return null;
        }

        return name.substring(dotIndex + 1);
    }

    public static int getMediaTypeByPath(Context context, String path) {
        return getMediaType(context, path, null);
    }

    /**
     * The Uri's resolver type wins, and the path is looked up only when that type is empty. Codes
     * are 1 image, 2 video, 3 audio and 6 for anything else or unknown, e.g. "video/mp4" gives 2.
     */
    public static int getMediaType(Context context, String path, Uri uri) {
        String mimeType = null;
        if (uri != null) {
            mimeType = context.getContentResolver().getType(uri);
        }

        if (TextUtils.isEmpty(mimeType) && (!TextUtils.isEmpty(path))) {
            mimeType = FileTypeUtils.getMimeType(path);
        }

        if (TextUtils.isEmpty(mimeType)) {
            return 6;
        }

        if (mimeType.startsWith("audio")) {
            return 3;
        } else if (mimeType.startsWith("video")) {
            return 2;
        } else if (mimeType.startsWith("image")) {
            return 1;
        }

        return 6;
    }

    /**
     * Exceptions from the query itself are not caught; a missing row or column gives null.
     */
    public static String getDisplayName(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver()
                .query(uri, null, null, null, null);

        String name = null;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                // 查询 DISPLAY_NAME 列的索引（安全检查，避免载体中无该列导致崩溃）
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex >= 0) {
                    name = cursor.getString(nameIndex);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close(); // 使用完毕后关闭 Cursor，释放资源
            }
        }

        return name;
    }

    /**
     * Returns the DATA path of the first row; any failure, including a missing column, gives null.
     */
    public static String getDataPath(Uri uri) {
        Cursor cursor = null;
        String path = null;
        try {
            cursor = Framework.getContext().getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                path = cursor.getString(0);
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return path;
    }

    /**
     * A key the retriever lacks leaves its value at 0, while a failed setDataSource or an
     * unparsable number returns null; the retriever is released in every case.
     */
    public static MediaMetadata2 getMediaMetadata(Context context, Uri videoUri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, videoUri);

            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long duration = 0;
            if (durationStr != null) {
                duration = Long.parseLong(durationStr);
            }

            String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

            int width = 0, height = 0;
            if (widthStr != null) {
                width = Integer.parseInt(widthStr);
            }
            if (heightStr != null) {
                height = Integer.parseInt(heightStr);
            }

            MediaMetadata2 metadata = new MediaMetadata2();
            metadata.duration = duration;
            metadata.width = width;
            metadata.height = height;
            return metadata;
        } catch (Exception e) {
            SLogger.e("obtain media metadata by MediaMetadataRetriever error", e);
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
            }
        }

        return null;
    }

    /**
     * Example: "Song.MP3" looks up "mp3". The octet-stream default survives only when there is no
     * extension, because an extension the map does not know yields null.
     */
    private static String getMimeTypeByPath(String path) {
        String mimeType = "application/octet-stream";
        String extension = getFileExtension(path);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            mimeType = mime.getMimeTypeFromExtension(extension.toLowerCase());
        }

        return mimeType;
    }

    /**
     * Chooses the images or video collection by file type and the audio collection for everything
     * else, then matches the path against DATA. When no row matches, before R the path becomes a
     * file Uri, and from R on null is returned.
     */
    public static Uri findMediaStoreUri(Context context, String path) {
        Uri contentUri = null;
        if (FileTypeUtils.isImage(Framework.getContext(), path)) {
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (FileTypeUtils.isVideo(Framework.getContext(), path)) {
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }

        long fileId = -1;
        Cursor cursor = context.getContentResolver().query(contentUri,
                new String[]{MediaStore.Files.FileColumns._ID},
                MediaStore.Files.FileColumns.DATA + "=?",
                new String[]{path},
                null
        );
        if (cursor != null) {
            if (cursor.moveToNext()) {
                fileId = cursor.getLong(0);
            }

            cursor.close();
        }

        if (fileId == -1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return Uri.fromFile(new File(path));
        }

        return fileId == -1 ? null : ContentUris.withAppendedId(contentUri, fileId);
    }

    /**
     * True only when the file exists, media permission is held and the path lies outside the
     * external storage root; e.g. with root /storage/emulated/0, "/storage/emulated/0/DCIM/a.jpg"
     * gives false.
     */
    public static boolean isExternalFile(String path) {
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            String externalPath = getExternalStorageRoot();
            if (TextUtils.isEmpty(externalPath)) {
                return false;
            }

            return !path.startsWith(externalPath);
        }

        return false;
    }

    /**
     * Null without media permission or on any throwable, which makes isExternalFile return false.
     */
    private static String getExternalStorageRoot() {
        try {
            if (!PermissionUtils.hasMediaPermission(ThreadUtils.getContext())) {
                return null;
            }
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Wraps the path in an ArrayList because deleteFiles may remove entries from the list it
     * receives.
     */
    public static void deleteSingleFile(String filePath, ResultCallback cb) {
        List<String> list = new ArrayList<>();
        list.add(filePath);
        deleteFiles(list, cb);
    }

    /**
     * On Q and later the caller's list is changed in place, so it must be modifiable; a null or
     * empty list returns without calling cb. Before Q every path is deleted and rescanned, then cb
     * gets true.
     */
    public static void deleteFiles(List<String> paths, ResultCallback cb) {
        if (CollectionUtils.isEmpty(paths)) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            for (String item : paths) {
                FileUtils.deleteFile(item);
            }

            scanMediaFiles(Framework.getContext(), paths);
            cb.onResult(true);
        } else {
            // Paths for which isExternalFile is true are deleted straight away and dropped from
            // paths; the remaining paths go through the media store.
            List<String> internalPaths = new ArrayList<>();
            for (String item : paths) {
                // 自己APP内部的文件, 不需要申请权限删除
                if (!isExternalFile(item)) {
                    continue;
                }
                internalPaths.add(item);
                FileUtils.deleteFile(item);
                SLogger.d("delete internal file, path: " + item);
            }
            paths.removeAll(internalPaths);
            // When every path was handled directly, cb gets true without touching the media store.
            if (CollectionUtils.isEmpty(paths)) {
                cb.onResult(true);
                return;
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                // On Q the remaining paths are removed from the Files collection by DATA in groups
                // of at most 50, so 120 paths make three deletes of 50, 50 and 20; failures are
                // ignored and cb still gets true.
                List<List<String>> pathPairs = ActivityUtils.splitList(paths, 50);

                for (List<String> item : pathPairs) {
                    Pair<String, String[]> whereData = SelectionBuilder.buildInSelection(MediaStore.Files.FileColumns.DATA, item);
                    try {
                        int deleteRows = Framework.getContext().getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                                whereData.first,
                                whereData.second);
                        SLogger.d("delete file in MediaStore, result: " + (deleteRows > 0));
                    } catch (Exception e) {
                    }
                }

                cb.onResult(true);
            } else {
                // From R on the work is handed to TaskExecutor, which converts the paths to Uris
                // and continues in deleteUris.
                TaskExecutor.execute(() -> {
                    deletePathsAsUris(paths, cb);
                }, true);
            }
        }
    }

    /**
     * Null or empty input returns without calling cb. Before R each Uri is turned back into a path
     * and deleted by DATA in groups of 50, then cb, when present, gets true.
     */
    public static void deleteUris(List<Uri> uris, ResultCallback cb) {
        if (CollectionUtils.isEmpty(uris)) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            List<List<String>> pathPairs = ActivityUtils.splitList(uris.stream()
                    .map(item -> getPathFromUri(item))
                    .collect(Collectors.toList()), 50);

            for (List<String> item : pathPairs) {
                Pair<String, String[]> whereData = SelectionBuilder.buildInSelection(MediaStore.Files.FileColumns.DATA, item);
                try {
                    Framework.getContext().getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                            whereData.first,
                            whereData.second);
                } catch (Exception e) {
                }
            }

            if (cb != null) {
                cb.onResult(true);
            }
        } else {
            // From R on the first Uri's kind picks the route, so a mixed list is handled entirely
            // the way its first Uri is.
            if (ScopedStorageUtils.isMediaStoreUri(uris.get(0))) {
                deleteMediaUris(uris, cb);
            } else if (ScopedStorageUtils.isAbsolutePathUri(uris.get(0))) {
                deleteFileUris(uris, cb);
            } else {
                // Documents are deleted one at a time and cb is called once per Uri with that
                // Uri's result; a Uri whose delete throws produces no call.
                for (Uri uri : uris) {
                    try {
                        boolean result = DocumentsContract.deleteDocument(Framework.getContext().getContentResolver(), uri);
                        SLogger.d("delete file completed, result: " + result + ", uri: " + uri);
                        if (cb != null) {
                            cb.onResult(result);
                        }
                    } catch (Exception e) {
                        SLogger.e("delete file exception", e);
                    }
                }
            }
        }
    }

    /**
     * An empty conversion result still answers cb with true, posted to the UI thread.
     */
    private static void deletePathsAsUris(List<String> paths, ResultCallback cb) {
        List<Uri> uris = convertPathsToUris(paths);

        if (CollectionUtils.isEmpty(uris)) {
            ThreadUtils.runOnUiThread(() -> notifyTrue(cb));
            return;
        }

        deleteUris(uris, cb);
    }

    private static void notifyTrue(ResultCallback cb) {
        cb.onResult(true);
    }

    private static String getPathFromUri(Uri uri) {
        return ScopedStorageUtils.getFilePath(uri);
    }

    /**
     * Asks the user through the system delete request, launched from the top tracked activity; cb
     * gets true only for RESULT_OK. With no tracked activity nothing is launched and cb is not
     * called. Any throw, including a top activity that is not a BaseActivity, gives false.
     */
    private static void deleteMediaUris(List<Uri> uris, ResultCallback cb) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                android.app.PendingIntent pendingIntent = MediaStore.createDeleteRequest(Framework.getContext().getContentResolver(), uris);
                BaseActivity activity = (BaseActivity) ActivityTracker.getInstance().getTopActivity();
                if (activity != null) {
                    activity.launchIntentSender(pendingIntent.getIntentSender(), (requestCode, resultCode, data) -> {
                        onDeleteRequestResult(cb, requestCode, resultCode, data);
                    });
                }
            }
        } catch (Throwable e) {
            cb.onResult(false);
            SLogger.e("delete media file error", e);
        }
    }

    private static void onDeleteRequestResult(ResultCallback cb, int requestCode, int resultCode, Intent data) {
        cb.onResult(resultCode == Activity.RESULT_OK);
        SLogger.d("user allow to delete file");
    }

    /**
     * Uses each Uri's string form as a file path; each result is only logged, and cb always gets
     * true.
     */
    private static void deleteFileUris(List<Uri> uris, ResultCallback cb) {
        for (Uri uri : uris) {
            try {
                File file = new File(uri.toString());
                boolean deleteRet = file.delete();
                SLogger.d("delete file completed, result: " + deleteRet + ", path: " + uri);
            } catch (Exception e) {
            }
        }

        if (cb != null) {
            cb.onResult(true);
        }
    }

    /**
     * Returns one Uri per path, in the same order, each taken from
     * ScopedStorageUtils.getUriForPath.
     */
    public static List<Uri> convertPathsToUris(List<String> files) {
        List<Uri> result = new ArrayList<>();
        for (String item : files) {
            result.add(ScopedStorageUtils.getUriForPath(item));
        }

        return result;
    }

    /**
     * A null MIME type lets the scanner work out each file's type; the callback only logs each
     * finished path.
     */
    public static void scanMediaFiles(Context context, List<String> paths) {
        String[] filesToScan = new String[paths.size()];
        paths.toArray(filesToScan);
        MediaScannerConnection.scanFile(context, filesToScan, null,
                (path, uri) -> {
                    logScanCompleted(path, uri);
                });
    }

    private static void logScanCompleted(String path, Uri uri) {
        SLogger.d("Media scan completed for: " + path);
    }

    public interface ResultCallback {
        void onResult(boolean result);
    }

    /**
     * destUri is opened in "wt" mode, once the source is open, and filled in 8 KiB chunks. Any
     * exception returns false.
     */
    public static boolean copyFileToUri(Uri destUri, File srcFile) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = openFileInputStream(srcFile);
            ParcelFileDescriptor fileDescriptor = Framework.getContext().getContentResolver().openFileDescriptor(destUri, "wt");
            // Closing this stream also closes the file descriptor, so the finally block releases
            // both.
            outputStream = new ParcelFileDescriptor.AutoCloseOutputStream(fileDescriptor);

            byte buffer[] = new byte[8 * 1024];
            int length = 0;
            while ((length = inputStream.read(buffer, 0, buffer.length)) != -1) {
                outputStream.write(buffer, 0, length);
            }

            // True only after the whole source has been written.
            return true;
        } catch (Exception e) {
            SLogger.e("save file to gallery error", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return false;
    }

    /**
     * Before R the file is read directly. From R on, a path containing this app's package name is
     * also read directly, and any other path goes through a content Uri from ScopedStorageUtils.
     */
    private static InputStream openFileInputStream(File file) throws FileNotFoundException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return new FileInputStream(file);
        }

        if (file.getAbsolutePath().contains(Framework.getContext().getPackageName())) {
            return new FileInputStream(file);
        }

        Uri uri = ScopedStorageUtils.getUriForPath(file.getAbsolutePath());
        return Framework.getContext().getContentResolver().openInputStream(uri);
    }

    public static String saveToGallery(String originalPath, String newPath) {
        return saveFileToGallery(originalPath, newPath, null);
    }

    /**
     * An empty originalPath or newPath throws RuntimeException. Before R the file is copied by
     * MediaUtils, or only rescanned when both paths are equal, and newPath is returned.
     */
    public static String saveFileToGallery(String originalPath, String newPath, Bundle data) {
        if (TextUtils.isEmpty(originalPath) || TextUtils.isEmpty(newPath)) {
            throw new RuntimeException("params is error");
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (originalPath.equals(newPath)) {
                MediaUtils.refreshGallery(Framework.getContext(), new File(newPath));
                return newPath;
            }

            if (MediaUtils.saveToGallery(Framework.getContext(), new File(originalPath), new File(newPath))) {
                return newPath;
            }

            return null;
        }

        Uri destUri = null;
        String mime = FileTypeUtils.getMimeType(Framework.getContext(), originalPath);
        // Images are found by a file check, then audio and video by MIME type, and anything else
        // is saved as a document. Example: an .mp4 becomes a video row under DCIM/<app folder>,
        // named after newPath's file name.
        String mediaType = FileTypeUtils.isImage(Framework.getContext(), originalPath) ? "image/*" : FileTypeUtils.isAudioMimeType(mime) ? "audio/*" : FileTypeUtils.isVideoMimeType(mime) ? "video/*" : "unknown/*";
        File newFile = new File(newPath);
        switch (mediaType) {
            case "audio/*":
                destUri = createMusicUri(Framework.getContext(), newFile.getName(), data);
                break;
            case "video/*":
                destUri = createVideoUri(Framework.getContext(), newFile.getName(), data);
                break;
            case "image/*":
                destUri = createImageUri(Framework.getContext(), newFile.getName());
                break;
            default:
                destUri = createDocumentUri(Framework.getContext(), newFile.getName(), data);
                break;
        }
        // If the insert fails, an existing row for newPath is looked up and written over instead;
        // inserted keeps track of which of the two cases happened.
        boolean inserted = destUri != null;
        if (destUri == null) {
            destUri = findMediaStoreUri(Framework.getContext(), newPath);
            SLogger.d("find original uri, status: " + (destUri == null ? "fail" : "success"));
        }
        if (destUri == null) {
            return null;
        }

        long startTime = System.currentTimeMillis();
        boolean result = copyFileToUri(destUri, new File(originalPath));
        if (result) {
            MediaUtils.refreshGallery(Framework.getContext(), new File(newPath));
        }
        SLogger.d("save file to gallery complete, spent time: " + (System.currentTimeMillis() - startTime) + ", result: " + result + ", fileName: " + newFile.getName());

        // 保存失败则删除
        if (!result && inserted) {
            try {
                // This deletes the row at destUri only when it was just inserted; a row found by
                // findMediaStoreUri above holds the user's earlier file and stays.
                Framework.getContext().getContentResolver().delete(destUri, null, null);
            } catch (Exception e) {
            }
        }

        // Returns the DATA path the media store keeps for destUri, which is not necessarily
        // newPath, or null when the copy failed.
        return result ? getDataPath(destUri) : null;
    }

    /**
     * Saves under the shared Music folder, with the MIME type taken from the file's extension.
     */
    public static Uri createMusicUri(Context context, String fileName, Bundle data) {
        return createAudioUri(context, fileName, musicPath, data);
    }

    public static Uri createAudioUri(Context context, String fileName, String path, Bundle data) {
        // The media store takes the file's own type, not a wildcard ("Unsupported MIME type audio/*").
        return insertAudioUri(context, fileName, getMimeTypeByPath(fileName), path, System.currentTimeMillis(), data);
    }

    public static Uri insertAudioUri(Context context, String fileName, String mimeType, String path, long when, Bundle data) {
        return insertMediaUri(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, fileName, mimeType, path, when, data);
    }

    public static Uri createDocumentUri(Context context, String fileName, Bundle data) {
        return createDocumentUriInDir(context, fileName, documentsPath, data);
    }

    /**
     * The MIME type comes from the file name's extension.
     */
    public static Uri createDocumentUriInDir(Context context, String fileName, String parentFolder, Bundle data) {
        String mimeType = getMimeTypeByPath(fileName);
        return insertDocumentUri(context, fileName, mimeType, parentFolder, System.currentTimeMillis(), data);
    }

    public static Uri insertDocumentUri(Context context, String fileName, String mimeType, String path, long when, Bundle data) {
        SLogger.d("create document uri, mimeType: " + mimeType + ", displayName: " + fileName);
        return insertMediaUri(context, MediaStore.Files.getContentUri("external"), fileName, mimeType, path, when, data);
    }

    public static Uri createImageUri(Context context, String fileName) {
        return createImageUriInDir(context, fileName, picturesPath);
    }

    public static Uri createImageUriInDir(Context context, String fileName, String parentFolder) {
        return insertImageUri(context, fileName, getMimeTypeByPath(fileName), parentFolder, System.currentTimeMillis());
    }

    public static Uri insertImageUri(Context context, String fileName, String mimeType, String path, long when) {
        return insertMediaUri(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fileName, mimeType, path, when, null);
    }

    /**
     * Fills the Images column constants, which name columns shared by every media collection, so
     * the same ContentValues work for audio, video and files; RELATIVE_PATH and DATE_TAKEN are set
     * only on Q and later.
     */
    public static Uri insertMediaUri(Context context, Uri contentUri, String fileName, String mimeType, String path, long when, Bundle data) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, mimeType);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, path);
        }

        // DATE_ADDED and DATE_MODIFIED take seconds while DATE_TAKEN takes milliseconds, so a when
        // of 5,250 stores 5 and 5,250.
        long timeInSeconds = when / 1000;
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, timeInSeconds);
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, timeInSeconds);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.DATE_TAKEN, when);
        }

        if (data != null) {
            // Bundle.getInt gives 0 for a missing key, so only a positive "duration" is stored;
            // image inserts never pass a Bundle.
            int duration = data.getInt("duration");
            if (duration > 0) {
                values.put(MediaStore.Video.Media.DURATION, duration);
            }

            SLogger.d("save music info, data: " + data);
        }

        try {
            // A failed insert, e.g. one with a rejected MIME type, returns null, and
            // saveFileToGallery then looks up an existing row.
            return context.getContentResolver().insert(contentUri, values);
        } catch (Exception e) {
            SLogger.e("Create media uri error", e);
        }

        return null;
    }

    /**
     * Videos go under DCIM/<app folder>.
     */
    public static Uri createVideoUri(Context context, String fileName, Bundle data) {
        return createVideoUriInDir(context, fileName, dcimPath, data);
    }

    public static Uri createVideoUriInDir(Context context, String fileName, String parentFolder, Bundle data) {
        return insertVideoUri(context, fileName, getMimeTypeByPath(fileName), parentFolder, System.currentTimeMillis(), data);
    }

    public static Uri insertVideoUri(Context context, String fileName, String mimeType, String path, long when, Bundle data) {
        return insertMediaUri(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, fileName, mimeType, path, when, data);
    }
}
