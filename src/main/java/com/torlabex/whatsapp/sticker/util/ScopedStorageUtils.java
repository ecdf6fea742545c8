package com.torlabex.whatsapp.sticker.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.FileUtils;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.uitls.filetype.FileTypeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class ScopedStorageUtils {

    /**
     * Converts a directory path to a document tree uri.
     *
     * @param dir directory path
     * @return the tree uri
     */
    public static Uri toTreeUri(String dir) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return Uri.parse(dir);
        }

        if (dir.endsWith("/")) {
            dir = dir.substring(0, dir.length() - 1);
        }

        // remove the absolute path prefix
        String relativePath = dir.replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "");
        String fullPath = content + Uri.encode(":" + relativePath.substring(1));
        return Uri.parse(fullPath);
    }

    private static String getPathFromUri(Uri uri) {
        String uriString = Uri.decode(uri.toString());
        String externalStoragePrefix = "primary:";
        int primaryIndex = uriString.lastIndexOf(externalStoragePrefix);
        if (primaryIndex == -1) {
            String path = getMediaStorePath(Framework.getContext(), uri);
            return TextUtils.isEmpty(path) ? uri.toString() : path;
        }

        String primaryPath = uriString.substring(primaryIndex);
        primaryPath = primaryPath.replaceAll(externalStoragePrefix, "");
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + primaryPath;
    }

    /**
     * Converts a file path to a uri.
     *
     * @param path file path
     * @return the uri for the path
     */
    public static Uri getUriForPath(String path) {
        // compatible 10.0
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return Uri.fromFile(new File(path));
        }

        // paths inside the app's own package are parsed directly
        if (path.contains(Framework.getContext().getPackageName())) {
            return Uri.parse(path);
        }

        // use the tree uri when access to Android/media is granted
        if (path.contains(media) && ActivityUtils.hasDirectoryAccess(ThreadUtils.getContext(), media)) {
            return toTreeUri(path);
        }

        Uri mediaUri = MediaFileUtils.findMediaStoreUri(Framework.getContext(), path);
        if (mediaUri != null) {
            return mediaUri;
        }

        if (!path.contains(media)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                return Uri.parse(path);
            } else {
                // matching file types are inserted into the media store
                if (FileTypeUtils.isImage(Framework.getContext(), path)
                        || FileTypeUtils.isVideo(Framework.getContext(), path)) {
                    return scanFileToUri(path);
                } else {
                    return Uri.fromFile(new File(path));
                }
            }
        } else {
            return toTreeUri(path);
        }
    }

    public static String getFilePath(Uri uri) {
        if (isMediaStoreUri(uri)) {
            return MediaFileUtils.getDataPath(uri);
        } else if (isDocumentUri(uri)) {
            return getPathFromUri(uri);
        } else if (uri.toString().toLowerCase().startsWith("file:")) {
            return uri.getPath();
        } else if (isAbsolutePathUri(uri)) {
            return new File(URLDecoder.decode(uri.toString())).getAbsolutePath();
        }

        return getPathFromUri(uri);
    }

    public static boolean copyUriToFile(Uri uri, File targetFile) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            File srcFile = new File(getFilePath(uri));
            return FileUtils.copyFile(srcFile, targetFile);
        }

        InputStream in = null;
        try {
            if (isAbsolutePathUri(uri)) {
                in = new FileInputStream(getFilePath(uri));
            } else {
                in = Framework.getContext().getContentResolver().openInputStream(uri);
            }
            if (null != in) {
                return writeStreamToFile(in, targetFile);
            }
        } catch (Exception e) {
            SLogger.e("copy file error", e);
        }
        return false;
    }

    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String data = null;
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {column};

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(column);
                if (columnIndex != -1) {
                    data = cursor.getString(columnIndex);
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return data;
    }

    public static String getMediaStorePath(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.providers.media.documents".equals(authority)) {
                String[] split = docId.split(":");
                if (split.length == 2) {
                    String id = split[1];
                    return queryDataColumn(context, MediaStore.Files.getContentUri("external"), "_id=?", new String[]{id});
                }
            }
        }
        return null;
    }

    private static Uri scanFileToUri(String filePath) {
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        final Uri[] uri = {null};
        MediaScannerConnection.scanFile(Framework.getContext(),
                new String[]{filePath},
                null,
                (path, targetUri) -> storeScannedUri(uri, countDownLatch, path, targetUri));

        try {
            countDownLatch.await(3, TimeUnit.SECONDS);
        } catch (Exception e) {
        }

        SLogger.d("insert into media store, uri: " + uri[0]);
        return uri[0];
    }

    public static boolean isMediaStoreUri(Uri uri) {
        return uri.toString().startsWith("content://media");
    }

    public static boolean isDocumentUri(Uri uri) {
        return DocumentsContract.isDocumentUri(Framework.getContext(), uri);
    }

    public static boolean isAbsolutePathUri(Uri uri) {
        return uri.toString().startsWith("/");
    }

    private static final String media = "Android/media";
    private static final String content = "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fmedia/document/primary";

    private static void storeScannedUri(Uri[] uri, CountDownLatch countDownLatch, String path, Uri scannedUri) {
        uri[0] = scannedUri;
        countDownLatch.countDown();
    }

    public static List listChildFiles(Context context, Uri parentUri) {
        ContentResolver contentResolver = context.getContentResolver();
        List files = new ArrayList();
        Cursor cursor = null;
        try {
            Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(parentUri, DocumentsContract.getDocumentId(parentUri));
            cursor = contentResolver.query(childrenUri, new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID}, null, null, null);
            while (cursor.moveToNext()) {
                String docId = cursor.getString(0);
                Uri uri = DocumentsContract.buildDocumentUriUsingTree(parentUri, docId);
                String filePath = getFilePath(uri);

                if (!TextUtils.isEmpty(filePath) && !filePath.contains("nomedia")) {
                    files.add(new File(filePath));
                }
            }
        } catch (Exception e) {
            SLogger.e("list files error", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return files;
    }

    public static File[] listFilesCompat(File file) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return file.listFiles();
        }

        Uri treeUri = getUriForPath(file.getAbsolutePath());
        List files = listChildFiles(Framework.getContext(), treeUri);
        return CollectionUtils.isEmpty(files) ? null : (File[]) files.toArray(new File[files.size()]);
    }

    public static boolean writeStreamToFile(InputStream is, File file) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || file.getAbsolutePath().contains(Framework.getContext().getPackageName())) {
            return FileUtils.writeStream(file, is);
        } else {
            OutputStream os = null;
            try {
                // create placeholder file
                Uri parentUri = getUriForPath(file.getParentFile().getAbsolutePath());
                Uri uri = DocumentsContract.createDocument(
                        Framework.getContext().getContentResolver(),
                        parentUri,
                        "*/*",
                        file.getName());

                ParcelFileDescriptor pfd = Framework.getContext().getContentResolver().openFileDescriptor(uri, "w");
                os = new ParcelFileDescriptor.AutoCloseOutputStream(pfd);

                byte[] data = new byte[8192]; // 缓冲区大小，可以根据需要调整
                int bytesRead;
                while ((bytesRead = is.read(data, 0, data.length)) != -1) {
                    os.write(data, 0, bytesRead);
                }
                os.flush();
                return true;
            } catch (Exception e) {
                SLogger.e("write file error", e);
            } finally {
                try {
                    is.close();
                } catch (IOException e) {

                }

                if (null != os) {
                    try {
                        os.close();
                    } catch (IOException e) {

                    }
                }
            }
            return false;
        }
    }

}
