/*
 * Shows a notification promoting another app when a message arrives for one of the known promotion
 * app names. The static block registers one handler per name with MessageDispatcher, and each
 * handler passes the message's Data to showPromotion. showPromotion decodes a JSON PromotionItem
 * and drops it unless the target app is not yet installed but is available. It also throttles by
 * the latest show time found in this app's preferences and in each other installed promotion app's
 * content provider. After posting, it writes the current time to preferences, and later calls read
 * that back through getLastShowTime.
 */
package com.torlabex.whatsapp.sticker.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Keep;
import androidx.work.Data;

import message.MessageDispatcher;

import com.google.gson.Gson;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.SharePreferenceManager;
import com.dalmelia.lib.uitls.ThreadUtils;

import notification.NotificationInfo;
import notification.NotificationPoster;
import resources.Drawables;
import resources.Strings;

import java.io.Serializable;
import java.util.Objects;

public abstract class AppPromotionHelper {
    /**
     * Promotion settings that Gson decodes from the "promotionItem" JSON, with delay and period in
     * hours; equality and hashing look only at appName, so two items for the same app compare
     * equal whatever their timing.
     */
    @Keep
    public static class PromotionItem implements Serializable {
        @BaseConstants.PromotionApp
        public String appName;
        public int delay;
        public int period;

        /**
         * Converts hours to milliseconds, e.g. 2 gives 7,200,000; delay * 3600 is done in int
         * arithmetic before the long multiply.
         */
        public long getDelay() {
            return delay * 3600 * 1000L;
        }

        /**
         * Minimum gap between two notifications in milliseconds, e.g. 24 hours gives 86,400,000.
         */
        public long getPeriod() {
            return period * 3600 * 1000L;
        }

        /**
         * A zero in either field makes showPromotion drop the item; Gson also leaves a field at
         * zero when the JSON omits it.
         */
        public boolean isValid() {
            return this.delay != 0 && this.period != 0;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            PromotionItem that = (PromotionItem) o;
            return Objects.equals(appName, that.appName);
        }

        @Override
        public int hashCode() {
            return Objects.hash(appName);
        }
    }

    static {
        // Runs when the class loads, so the handlers exist only once something has touched
        // AppPromotionHelper; each name in PromotionApp.ALL is its own message key, and all keys
        // go to the same handler.
        for (String item : BaseConstants.PromotionApp.ALL) {
            MessageDispatcher.register(item, data -> {
                onPromotionData(data);
            });
        }
    }

    private static String getLastShowKey(String appName) {
        return "key_last_show_" + appName;
    }

    /**
     * Local record for appName in the "app_promotion" preferences, written at the end of
     * showPromotion; it is 0 when the promotion was never shown here.
     */
    public static long getLastShowTime(Context context, String appName) {
        return SharePreferenceManager.getLong(context, "app_promotion", getLastShowKey(appName), 0);
    }

    /**
     * Reads the first row's timestamp from the "<package>.promotion" provider of another package;
     * a missing provider, no row or any exception gives 0, which counts as never shown.
     */
    private static long queryLastShowTimeFromApp(Context context, String packageName, String appName) {
        long result = 0;

        try {
            Uri uri = Uri.parse("content://" + packageName + ".promotion/show/" + appName);
            Cursor cursor = context.getContentResolver().query(uri, new String[]{"app_last_show_timestamp"}, null, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    result = cursor.getLong(0);
                    SLogger.d("load last show timestamp from GalvaLia, package: " + packageName + ", value: " + result);
                }
                cursor.close();
            }
        } catch (Exception e) {
            SLogger.w("load last show timestamp from GalvaLia error", e);
        }

        return result;
    }

    /**
     * Takes the maximum over all promotion apps: this package reads its own preferences, and other
     * packages count only when installed. Example: a local 1,000 and another app's 5,000 give
     * 5,000, so a show in any of the apps throttles this one.
     */
    public static long getLastShowTimeAcrossApps(Context context, String appName) {
        long result = 0;
        for (String item : BaseConstants.PromotionApp.ALL) {
            String packageName = StringHelper.buildPackageName(item);
            if (context.getPackageName().equals(packageName)) {
                result = Math.max(result, getLastShowTime(context, appName));
            } else if (ThreadUtils.isAppInstalled(context, packageName)) {
                result = Math.max(result, queryLastShowTimeFromApp(context, packageName, appName));
            }
        }

        return result;
    }

    /**
     * Only the three listed names get texts; any other name yields a pair of nulls, and
     * showPromotion then skips the notification.
     */
    private static Pair buildPromotionTexts(Context context, String appName) {
        String title = null;
        String subTitle = null;

        switch (appName) {
            case "galvalia":
            case "okdownload":
            case "epplay":
                title = context.getString(Strings.promotionTitle, context.getString(Strings.appName));
                subTitle = context.getString(Strings.promotionContent);
                break;
            default:
                break;
        }

        return new Pair(title, subTitle);
    }

    private static void showPromotion(Data data) {
        if (data == null) {
            return;
        }

        String itemRaw = data.getString("promotionItem");
        if (TextUtils.isEmpty(itemRaw)) {
            return;
        }

        Context context = Framework.getContext();
        PromotionItem msgItem = new Gson().fromJson(itemRaw, PromotionItem.class);
        if (!msgItem.isValid()) {
            return;
        }

        // 应用已安装
        if (StringHelper.isAppInstalled(context, msgItem.appName)) {
            return;
        }

        // 应用不存在
        if (!StringHelper.isAppAvailable(context, msgItem.appName)) {
            return;
        }

        long lastShowTime = getLastShowTimeAcrossApps(context, msgItem.appName);
        // 两次弹框间隔的最小时间
        long minDuration = msgItem.getPeriod();

        // 最小间隔放宽10分钟
        minDuration -= 10 * 60 * 1000;
        // Example: a period of 24 h gives 86,400,000 − 600,000 = 85,800,000 ms, so a show 23 h 55
        // min ago (86,100,000 ms) passes; never shown (0) also passes.
        if (System.currentTimeMillis() - lastShowTime < minDuration) {
            return;
        }

        Pair<String, String> texts = buildPromotionTexts(context, msgItem.appName);
        if (TextUtils.isEmpty(texts.first) || TextUtils.isEmpty(texts.second)) {
            return;
        }

        NotificationInfo.Builder builder = new NotificationInfo.Builder();
        builder.setChannel("whatsapp_channel_MAX", context.getString(Strings.notificationChannelName));
        builder.setTitle(texts.first);
        builder.setContent(texts.second);
        builder.importance = NotificationManager.IMPORTANCE_MAX;
        builder.setSmallIcon(Drawables.notificationIcon);
        Bitmap largeIcon = ((BitmapDrawable) context.getDrawable(StringHelper.getAppIconRes(msgItem.appName))).getBitmap();
        builder.setLargeIcon(largeIcon);

        Intent intent = StringHelper.getLaunchIntent(context, msgItem.appName);
        if (intent == null) {
            return;
        }
        // Every promoted app uses both request code 40000 and notification id 40000.
        builder.contentIntent = PendingIntent.getActivity(context, 40000, intent, PendingIntent.FLAG_IMMUTABLE);
        NotificationPoster.of(builder.build()).show(context, 40000);
        // The time is recorded only after posting, so any early return above leaves the throttle
        // unchanged.
        SharePreferenceManager.putLong(context, "app_promotion", getLastShowKey(msgItem.appName), System.currentTimeMillis());
    }

    private static void onPromotionData(Data data) {
        showPromotion(data);
    }
}
