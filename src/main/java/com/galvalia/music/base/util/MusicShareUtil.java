package com.galvalia.music.base.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import com.dalmelia.lib.uitls.TaskExecutor;
import com.elrelor.R;
import com.torlabex.lib.share.ShareInfo;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.share.ShareItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import config.RemoteConfig;

/**
 * Share links of songs, playlists and artists, the apps a share can go to, and the image files
 * that share cards are saved to.
 */
public abstract class MusicShareUtil {

    private static volatile List<ShareItem> cachedItems;

    /**
     * Reloads the share targets in the background, so the share sheets open with them at hand.
     */
    public static void refresh() {
        TaskExecutor.execute(() -> cachedItems = loadShareItems(Framework.getContext(), false));
    }

    /**
     * The apps that take shared text, in their preferred order, then the system chooser; with
     * copyLink, a "copy link" target first.
     */
    public static List<ShareItem> loadShareItems(Context context, boolean copyLink) {
        List<ShareItem> items = new ArrayList<>();
        if (copyLink) {
            ShareItem copyItem = new ShareItem();
            copyItem.isCopyLinkItem = true;
            copyItem.shareInfo = ownTarget(context, R.string.footer_second, R.drawable.copy_icon_light);
            items.add(copyItem);
        }
        PackageManager pm = context.getPackageManager();
        List<ShareInfo> infos = new ArrayList<>();
        for (ResolveInfo resolveInfo : pm.queryIntentActivities(new Intent(Intent.ACTION_SEND).setType("text/plain"), 0)) {
            if (context.getPackageName().equals(resolveInfo.activityInfo.packageName)) {
                continue;
            }
            ShareInfo info = new ShareInfo();
            info.resolveInfo = resolveInfo;
            info.label = String.valueOf(resolveInfo.loadLabel(pm));
            info.icon = resolveInfo.loadIcon(pm);
            infos.add(info);
        }
        Collections.sort(infos);
        Set<String> imageApps = new HashSet<>();
        for (ResolveInfo resolveInfo : pm.queryIntentActivities(new Intent(Intent.ACTION_SEND).setType("image/*"), 0)) {
            imageApps.add(resolveInfo.activityInfo.packageName);
        }
        for (ShareInfo info : infos) {
            ShareItem item = new ShareItem();
            item.shareInfo = info;
            item.packageName = info.resolveInfo.activityInfo.packageName;
            item.supportImage = imageApps.contains(item.packageName);
            items.add(item);
        }
        ShareItem moreItem = new ShareItem();
        moreItem.isMoreItem = true;
        moreItem.shareInfo = ownTarget(context, R.string.chart_more, R.drawable.ic_item_more);
        items.add(moreItem);
        return items;
    }

    /** The label and icon of a target the share sheet handles itself (copy link, the chooser). */
    private static ShareInfo ownTarget(Context context, int labelRes, int iconRes) {
        ShareInfo info = new ShareInfo();
        info.label = context.getString(labelRes);
        info.icon = context.getDrawable(iconRes);
        return info;
    }

    public static List<ShareItem> getShareItems(Context context) {
        List<ShareItem> items = cachedItems;
        return items != null ? items : loadShareItems(context, false);
    }

    public static List<ShareItem> getShareItems(Context context, boolean copyLink) {
        return copyLink ? loadShareItems(context, true) : getShareItems(context);
    }

    /**
     * The app's share link carrying what is shared, e.g. ...?type=playlist&key=PL123.
     */
    public static String buildShareText(String shareKey, String shareType) {
        return RemoteConfig.getShareLink(Framework.getContext(),
                "type=" + android.net.Uri.encode(shareType) + "&key=" + android.net.Uri.encode(shareKey),
                "music", "share_link");
    }

    public static String getShareText(String ytVideoId) {
        return buildShareText(ytVideoId, "music");
    }

    /**
     * Writes a share card as a JPEG in the cache and returns its path, or null when writing fails.
     */
    public static String saveBitmap(Bitmap bitmap) {
        File dir = new File(Framework.getContext().getCacheDir(), "share");
        dir.mkdirs();
        File file = new File(dir, "share_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out) ? file.getAbsolutePath() : null;
        } catch (Exception e) {
            return null;
        }
    }
}
