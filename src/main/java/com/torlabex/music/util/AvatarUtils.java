/*
 * Resolves the avatar image and hands it to a callback as a bitmap sized 26dp on each side.
 * loadAvatarAsync runs loadAvatar on a background executor. loadAvatar takes the first source that
 * applies: the bundled default drawable when the avatar path is empty, then a PNG cached under a
 * hash of the path, then a Glide load with a circle crop. Every result goes through scaleBitmap
 * and reaches the callback on the UI thread. A bitmap loaded by Glide is also saved as a PNG, so
 * later calls skip Glide.
 */
package com.torlabex.music.util;

import avatar.DefaultAvatarProvider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.StickerFileUtils;
import com.dalmelia.lib.uitls.DensityUtils;
import com.dalmelia.lib.uitls.FileUtils;
import com.dalmelia.lib.uitls.HashUtils;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.io.File;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import res.DrawableRes;

public abstract class AvatarUtils {

    /**
     * Delete avatar
     */
    public static void deleteAvatar() {
        String path = getAvatarFilePath();
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            FileUtils.deleteFile(path);
        }
    }

    /**
     * Returns the local avatar file only while it exists; otherwise it returns the default
     * provider's URL. A Glide load then treats that value as a URL.
     */
    public static String getAvatarPath() {
        String path = getAvatarFilePath();
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            return path;
        } else {
            return DefaultAvatarProvider.getInstance().getAvatarUrl();
        }
    }

    /**
     * Builds the fixed path avatar.jpg in app-private storage whether or not the file exists, so
     * callers must check for the file themselves.
     */
    public static String getAvatarFilePath() {
        return new File(Framework.getContext().getFilesDir(), "avatar.jpg").getAbsolutePath();
    }

    /**
     * These three deliver methods do the same work: each scales the bitmap before passing it on.
     */
    private static void deliverDefaultBitmap(AvatarCallback callback, Bitmap bitmap) {
        callback.onAvatarLoaded(scaleBitmap(bitmap));
    }

    private static void deliverCachedBitmap(AvatarCallback callback, Bitmap bitmap) {
        callback.onAvatarLoaded(scaleBitmap(bitmap));
    }

    private static void deliverDownloadedBitmap(AvatarCallback callback, Bitmap bitmap) {
        callback.onAvatarLoaded(scaleBitmap(bitmap));
    }

    private static void loadAvatar(Context context, AvatarCallback callback) {
        // Avatar image
        String avatarPath = getAvatarPath();
        if (TextUtils.isEmpty(avatarPath)) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), DrawableRes.defaultAvatar);
            if (callback != null && bitmap != null) {
                ThreadUtils.runOnUiThread(() -> deliverDefaultBitmap(callback, bitmap));
            }
            return;
        }

        // The cache name is a hash of the path or URL (plus the modification time for a local file),
        // so a different URL or a replaced local file gets its own PNG.
        File localFile = new File(avatarPath);
        String cacheKey = localFile.exists() ? avatarPath + localFile.lastModified() : avatarPath;
        String cachedFilePath = StickerFileUtils.getPngPath(context, HashUtils.hash(cacheKey));
        // A cache hit returns early and skips Glide, so a PNG saved earlier for this key is used
        // as is.
        if (new File(cachedFilePath).exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(cachedFilePath);
            if (callback != null && bitmap != null) {
                ThreadUtils.runOnUiThread(() -> deliverCachedBitmap(callback, bitmap));
            }
            return;
        }

        RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop());
        // Glide's disk cache is turned off here; the PNG saved below is the only copy kept on
        // disk.
        Future<Bitmap> future = Glide.with(context).asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .load(avatarPath)
                .apply(options)
                .submit();
        try {
            // Blocks this background thread for up to 5 seconds. A timeout or a failed load
            // throws, which goes to the catch below.
            Bitmap bitmap = future.get(5, TimeUnit.SECONDS);
            if (bitmap != null && callback != null) {
                ThreadUtils.runOnUiThread(() -> deliverDownloadedBitmap(callback, bitmap));
            }
            if (bitmap != null) {
                // The saved bitmap is the circle-cropped Glide result before scaling, so a later
                // cache hit is scaled again on delivery.
                StickerFileUtils.saveBitmap(Framework.getContext(), HashUtils.hash(cacheKey), bitmap);
            }
        } catch (Exception e) {
            // Cancels the pending request. On this path the callback is never called.
            future.cancel(true);
        }
    }

    /**
     * The callback may be null; loading and caching still run when it is.
     */
    public static void loadAvatarAsync(Context context, AvatarCallback callback) {
        TaskExecutor.execute(() -> loadAvatar(context, callback));
    }

    /**
     * Scales each axis on its own to the 26dp size, so the aspect ratio is not kept. For example,
     * if dp2px returns 52, a 104x52 bitmap scales by 0.5 and 1.0.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int newWidth = DensityUtils.dp2px(Framework.getContext(), 26f);
        int newHeight = DensityUtils.dp2px(Framework.getContext(), 26f);

        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();

        // RESIZE THE BIT MAP
        matrix.postScale(((float) newWidth) / width, ((float) newHeight) / height);

        // "RECREATE" THE NEW BITMAP
         return Bitmap.createBitmap(
                 bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * Receives the scaled avatar on the UI thread. It gets at most one call per load, and none
     * when the load fails or times out.
     */
    public interface AvatarCallback {
        void onAvatarLoaded(Bitmap bitmap);
    }
}
