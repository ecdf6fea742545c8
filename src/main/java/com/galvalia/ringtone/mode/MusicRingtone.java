/*
 * Holds a ringtone cut from a music track: buildContentValues turns it into a database row,
 * toRingtone into the Ringtone model passed to other screens, and getShareUri into a content URI
 * for its file.
 */
package com.galvalia.ringtone.mode;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.Keep;
import androidx.core.content.FileProvider;

import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.sync.BaseSyncInfo;

import java.io.File;

@Keep
public class MusicRingtone extends BaseSyncInfo {
    public String trackName;
    public String artist;
    public int duration;
    public String cover;
    public String path;

    public long id;

    /**
     * id is left out of the row, and update_time is stamped with the current clock on every call.
     */
    public ContentValues buildContentValues() {
        ContentValues values = new ContentValues();
        values.put("name", trackName);
        values.put("artist", artist);
        values.put("duration", duration);
        values.put("cover", cover);
        values.put("path", path);
        values.put("update_time", System.currentTimeMillis());
        return values;
    }

    public Uri getShareUri(Context context) {
        // FileProvider maps only files under paths configured for this authority; any other path
        // makes it throw IllegalArgumentException.
        return FileProvider.getUriForFile(context, BaseConstants.FILE_PROVIDER_AUTHORITY, new File(path));
    }

    public Ringtone toRingtone() {
        Ringtone ringtone = new Ringtone();
        ringtone.name = trackName;
        // Files the result under make_ringtone and always labels its type mp3, whatever the file's
        // format; id is not copied.
        ringtone.categoryId = RingtoneCategory.CATEGORY_ID_MAKE;
        ringtone.type = "mp3";
        ringtone.filePath = path;
        ringtone.duration = duration;
        ringtone.imgPath = cover;
        return ringtone;
    }
}
