/*
 * Helpers shared by the widgets for the skin background and the cover bitmap. The background is an
 * index into five drawables kept in preferences. Cycling it advances the index, wraps to zero and
 * broadcasts a widget-update action within the app package. Covers are decoded from the cached
 * artwork file for the track and artist, center-cropped to a 300 dp square and given 4 dp rounded
 * corners. They are kept in a one-entry cache keyed by the item's source URL, so repeated redraws
 * of the same song skip decoding.
 */
package com.galvalia.music.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.util.ArtworkCacheUtil;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.DensityUtils;
import com.dalmelia.lib.uitls.ImageUtils;

import prefs.PreferenceStore;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AppWidgetUtil {
    private static int[] backgroundIds = {DialogDrawables.widgetBackground1, DialogDrawables.widgetBackground2, DialogDrawables.widgetBackground3, DialogDrawables.widgetBackground4, DialogDrawables.widgetBackground5};

    private static FIFOCache bitmapCache = new FIFOCache(1);

    public static void cycleBackgroundIndex() {
        // Example with five backgrounds: a stored index of 4 becomes 5, which is not below 5, so
        // it wraps to 0.
        int index = getBackgroundIndex() + 1;
        if (index >= backgroundIds.length) {
            index = 0;
        }
        saveBackgroundIndex(index);
    }

    private static Bitmap loadCoverBitmap(Context context, MusicItemInfo musicItemInfo) {
        String key = musicItemInfo.sourceWebsiteUrl;
        Bitmap bitmap = bitmapCache.getBitmap(key);
        // A cached bitmap is reused only if it has not been recycled; otherwise the file is
        // decoded again.
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        }

        // Exceptions during lookup or decoding are swallowed here rather than passed up to the
        // widget redraw.
        try {
            String artworkFilePath = ArtworkCacheUtil.getArtworkPath(musicItemInfo.getTrack(), musicItemInfo.getArtist());
            if (!TextUtils.isEmpty(artworkFilePath) && new File(artworkFilePath).exists()) {
                Bitmap decodedBitmap = BitmapFactory.decodeFile(artworkFilePath);
                if (decodedBitmap != null) {
                    // The crop size depends on screen density; for example, 300 dp is 900 px at
                    // 3x.
                    int targetSize = DensityUtils.dp2px(context, 300f);
                    bitmap = ImageUtils.cropCenter(decodedBitmap, targetSize, targetSize);

                    // 圆角
                    if (bitmap != null) {
                        bitmap = roundCorners(context, bitmap);
                    }
                    if (bitmap != null) {
                        bitmapCache.putBitmap(key, bitmap);
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return bitmap;
    }

    public static int getBackgroundRes() {
        int index = getBackgroundIndex();
        // Clamps a stored index that is too large to the last background.
        index = Math.min(index, backgroundIds.length - 1);
        return backgroundIds[index];
    }

    private static int getBackgroundIndex() {
        return PreferenceStore.getInt("key_widget_bg_index", 0);
    }

    public static Bitmap getCoverBitmap(Context context, MusicItemInfo musicItemInfo) {
        return loadCoverBitmap(context, musicItemInfo);
    }

    private static Bitmap roundCorners(Context context, Bitmap loadedBitmap) {
        int pixels = DensityUtils.dp2px(context, 4);
        Bitmap output = Bitmap.createBitmap(loadedBitmap.getWidth(),
                loadedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff000000;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, loadedBitmap.getWidth(),
                loadedBitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // A black rounded rectangle is drawn first as a mask. SRC_IN then keeps the cover's pixels
        // only where that mask is opaque, which leaves the corners transparent.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, pixels, pixels, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(loadedBitmap, rect, rect, paint);
        return output;
    }

    public static void sendWidgetUpdate(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.galvalia.appwidget.action.APPWIDGET_UPDATE");
        // Limiting the broadcast to this app's package keeps the update action inside the app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private static void saveBackgroundIndex(int index) {
        PreferenceStore.putInt("key_widget_bg_index", index);
        // Saving the index also broadcasts a widget redraw, using the app-wide context.
        sendWidgetUpdate(Framework.getContext());
    }

    /**
     * Insertion-ordered map (accessOrder is false) that drops its oldest entry once the size
     * exceeds maxSize, so eviction is first-in first-out. With maxSize 1, each new key replaces
     * the previous one, and putting an existing key keeps its position.
     */
    public static class FIFOCache {
        private final LinkedHashMap<String, Bitmap> cacheMap;

        public FIFOCache(int maxSize) {
            cacheMap = new LinkedHashMap<String, Bitmap>(maxSize, 0.75f, false) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
                    return size() > maxSize;
                }
            };
        }

        // 获取缓存中的 Bitmap
        public Bitmap getBitmap(String key) {
            // Access is synchronized on the map itself because LinkedHashMap is not thread-safe.
            synchronized (cacheMap) {
                return cacheMap.get(key);
            }
        }

        // 将 Bitmap 加入缓存
        public void putBitmap(String key, Bitmap bitmap) {
            synchronized (cacheMap) {
                cacheMap.put(key, bitmap);
            }
        }
    }
}
