/*
 * Recomputes media_type for every stored music item. When the item's local file exists, it also
 * records the file's size, modification time and parent folder. Unlike the batch tasks, it sends
 * one update per item to that item's id URI. MusicDBProvider runs it for upgrades from versions
 * below 2.
 */
package com.elrelor.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.torlabex.download.engine.db.MusicContract;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.whatsapp.sticker.base.Framework;

import java.io.File;
import java.util.List;

class MediaTypeUpgradeTask implements Runnable {

    @Override
    public void run() {
        // There is no emptiness check: the loop needs getMusicItems to return a list, not null.
        List<MusicItemInfo> items = MusicDbHelper.getMusicItems(Framework.getContext(), null, null);

        for (MusicItemInfo mii : items) {
            ContentValues values = new ContentValues();

            // && binds tighter than ||, so an item gets type 2 if it has both track and artist, or
            // if it already has type 2 or 3. For example, type 3 with no artist becomes 2, and
            // type 1 with a track but no artist becomes 0.
            boolean valid = !TextUtils.isEmpty(mii.track) && !TextUtils.isEmpty(mii.artist) || mii.mediaType == 3 || mii.mediaType == 2;
            if (valid) {
                values.put("media_type", 2);
            } else {
                values.put("media_type", 0);
            }

            String localFilePath = mii.getLocalFilePath();
            if(!TextUtils.isEmpty(localFilePath) && new File(localFilePath).exists()){
                // size is the length in bytes. create_time_1 is the last-modified time in
                // milliseconds since the epoch, not a creation time.
                values.put("size", new File(localFilePath).length());
                values.put("create_time_1", new File(localFilePath).lastModified());
                values.put("folder", new File(localFilePath).getParentFile().getAbsolutePath());
            }


            // The id is appended to the content URI, so each call updates exactly that item's row.
            Uri uri = ContentUris.withAppendedId(MusicContract.contentUri, mii.id);
            Framework.getContext().getContentResolver().update(uri, values, null, null);
        }
    }
}
