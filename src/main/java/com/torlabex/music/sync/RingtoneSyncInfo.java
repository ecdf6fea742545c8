/*
 * Syncs one ringtone's metadata and its audio file. Building from a local ringtone hands a
 * non-empty file path to addUploadTask and keeps the cloud location it returns; applying a record
 * hands that location to addDownloadTask and stores the returned local file's absolute path.
 * Downloads go under RingtoneStorage's directory, in sync group "ringtone" with item type "item".
 */
package com.torlabex.music.sync;

import storage.RingtoneStorage;

import android.content.ContentValues;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.galvalia.ringtone.mode.MusicRingtone;
import com.torlabex.whatsapp.sticker.cloud.CloudStorageInfo;
import com.torlabex.whatsapp.sticker.sync.AbsFileSyncInfo;

import java.io.File;

@Keep
public class RingtoneSyncInfo extends AbsFileSyncInfo {

    public String trackName;
    public String artist;
    public String coverUrl;
    public int duration;
    public CloudStorageInfo path;

    public RingtoneSyncInfo() {

    }

    public RingtoneSyncInfo(MusicRingtone ringtone) {
        super(ringtone);
        this.trackName = ringtone.trackName;
        this.artist = ringtone.artist;
        this.duration = ringtone.duration;
        this.coverUrl = ringtone.cover;
        // An empty or null path leaves path null, so buildContentValues writes no path column.
        if (!TextUtils.isEmpty(ringtone.path)) {
            this.path = addUploadTask(new File(ringtone.path));
        }
    }

    @Override
    public ContentValues buildContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("name", trackName);
        cv.put("artist", artist);
        cv.put("duration", duration);
        cv.put("cover", coverUrl);
        // update_time is the moment the values are built, not a synced value.
        cv.put("update_time", System.currentTimeMillis());
        if (path != null) {
            File pathFile = addDownloadTask(path);
            cv.put("path", pathFile.getAbsolutePath());
        }
        return cv;
    }

    @Override
    protected File getDownloadDir() {
        return RingtoneStorage.getDir();
    }

    @Override
    protected String getSyncItemType() {
        return "item";
    }

    @Override
    protected String getSyncGroup() {
        return "ringtone";
    }
}
