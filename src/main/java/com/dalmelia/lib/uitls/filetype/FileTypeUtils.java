package com.dalmelia.lib.uitls.filetype;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * File kinds from their names: extension, MIME type, and whether a file is an image, audio or
 * video.
 */
public final class FileTypeUtils {
    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        String[][] types = {
                {"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"}, {"png", "image/png"}, {"gif", "image/gif"},
                {"webp", "image/webp"}, {"bmp", "image/bmp"}, {"heic", "image/heic"}, {"avif", "image/avif"},
                {"mp3", "audio/mpeg"}, {"m4a", "audio/mp4"}, {"aac", "audio/aac"}, {"wav", "audio/x-wav"},
                {"flac", "audio/flac"}, {"ogg", "audio/ogg"}, {"opus", "audio/opus"}, {"amr", "audio/amr"},
                {"mp4", "video/mp4"}, {"m4v", "video/mp4"}, {"mkv", "video/x-matroska"}, {"webm", "video/webm"},
                {"3gp", "video/3gpp"}, {"avi", "video/x-msvideo"}, {"mov", "video/quicktime"}, {"flv", "video/x-flv"},
                {"ts", "video/mp2t"}, {"srt", "application/x-subrip"}, {"vtt", "text/vtt"}, {"lrc", "text/plain"},
        };
        for (String[] type : types) {
            MIME_TYPES.put(type[0], type[1]);
        }
    }

    private FileTypeUtils() {
    }

    /** The lower-case extension of a path or URL without its query, e.g. "mp3"; "" when none. */
    public static String getExtension(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String name = path.contains("://") ? Uri.parse(path).getLastPathSegment() : new File(path).getName();
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    public static String getExtension(Context context, String path) {
        return getExtension(path);
    }

    /** The MIME type for the path's extension, or null when it is unknown. */
    public static String getMimeType(String path) {
        String ext = getExtension(path);
        String mime = MIME_TYPES.get(ext);
        if (mime == null && !ext.isEmpty()) {
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
        return mime;
    }

    public static String getMimeType(Context context, String path) {
        return getMimeType(path);
    }

    public static boolean isImageMimeType(String mimeType) {
        return mimeType != null && mimeType.startsWith("image/");
    }

    public static boolean isAudioMimeType(String mimeType) {
        return mimeType != null && mimeType.startsWith("audio/");
    }

    public static boolean isVideoMimeType(String mimeType) {
        return mimeType != null && mimeType.startsWith("video/");
    }

    public static boolean isFileExists(Context context, String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /**
     * An existing file that decodes as an image (unless its extension names another type), or a
     * path not on disk with an image extension.
     */
    public static boolean isImage(Context context, String path) {
        String mime = getMimeType(path);
        if (!isFileExists(context, path) || mime != null && !isImageMimeType(mime)) {
            return isImageMimeType(mime);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    public static boolean isAudio(Context context, String path) {
        return isAudioMimeType(getMimeType(path));
    }

    public static boolean isVideo(Context context, String path) {
        return isVideoMimeType(getMimeType(path));
    }

    /** An audio or video file. */
    public static boolean isMediaFile(Context context, String path) {
        return isAudio(context, path) || isVideo(context, path);
    }
}
