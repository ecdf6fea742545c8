/*
 * A ringtone entry with an optional local file and author and licence details; its remote file
 * name, download URL and equality come from categoryId and name, its background from name, and
 * playback prefers the downloaded file over the signed remote URL.
 */
package com.galvalia.ringtone.mode;

import android.net.Uri;
import android.text.TextUtils;

import com.torlabex.whatsapp.sticker.util.UrlSigner;
import com.dalmelia.lib.uitls.TimeFormatter;

import ringtoneres.RingtoneDrawable;

import java.io.File;
import java.io.Serializable;
import java.util.Objects;

public class Ringtone implements Serializable {
    public String imgPath;
    public int duration;
    public String name;
    public long id;
    public String type;
    public String url;
    public String categoryId;
    public String filePath;

    /**
     * 作者
     */
    public String author;
    public String authorUrl;

    /**
     * 授权协议
     */
    public String cc;
    public String ccUrl;

    public boolean hasDownloaded() {
        return !TextUtils.isEmpty(filePath) && new File(filePath).exists();
    }

    public String getDownloadUrl() {
        return UrlSigner.addKey1Key2(getRemoteResPath());
    }

    public String getRemoteResPath() {
        return "res/ringtone/items/" + getRemoteFileName();
    }

    public String getRemoteFileName() {
        // For categoryId rc_pop and name Bell the text rc_pop_Bell is hashed, its absolute value
        // taken and .oga appended; a null field is concatenated as the text null.
        return Math.abs((categoryId + "_" + name).hashCode()) + ".oga";
    }

    // Picks a background drawable from the name's hash
    public int getBackground() {
        int[] bgArr = new int[]{RingtoneDrawable.ringtone_bg_1, RingtoneDrawable.ringtone_bg_1, RingtoneDrawable.ringtone_bg_2, RingtoneDrawable.ringtone_bg_3,
                RingtoneDrawable.ringtone_bg_4, RingtoneDrawable.ringtone_bg_5, RingtoneDrawable.ringtone_bg_6, RingtoneDrawable.ringtone_bg_7, RingtoneDrawable.ringtone_bg_8, RingtoneDrawable.ringtone_bg_9,
                RingtoneDrawable.ringtone_bg_10, RingtoneDrawable.ringtone_bg_11, RingtoneDrawable.ringtone_bg_12, RingtoneDrawable.ringtone_bg_13, RingtoneDrawable.ringtone_bg_14, RingtoneDrawable.ringtone_bg_15,
                RingtoneDrawable.ringtone_bg_16, RingtoneDrawable.ringtone_bg_17, RingtoneDrawable.ringtone_bg_18, RingtoneDrawable.ringtone_bg_19, RingtoneDrawable.ringtone_bg_20};
        // The array holds 21 entries, so a name whose hash is 44 gives index 44 % 21 = 2 and picks
        // ringtone_bg_2; name must not be null.
        return bgArr[Math.abs(name.hashCode()) % bgArr.length];
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Ringtone that = (Ringtone) o;
        // Two ringtones are equal when they are the same catalogue entry (category and name), so
        // equality holds while the file is being downloaded, and agrees with hashCode.
        return Objects.equals(categoryId, that.categoryId) && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        // Hashes only name, which equal objects always share, so it stays consistent with equals
        // while ignoring categoryId.
        return Objects.hash(name);
    }

    public Uri getPlayUri() {
        // Same test as hasDownloaded: an existing local file is played directly, otherwise the
        // signed download URL is parsed as the URI.
        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
            return Uri.fromFile(new File(filePath));
        } else {
            return Uri.parse(getDownloadUrl());
        }
    }

    public String getDuration() {
        // duration is in milliseconds; 65400 becomes 65 seconds before formatting, dropping the
        // remainder.
        return TimeFormatter.format(duration / 1000);
    }

    public String getDownloadShownPath() {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }

        // Removes every occurrence of /emulated/0 for display, turning
        // /storage/emulated/0/Ringtones/a.oga into /storage/Ringtones/a.oga.
        return filePath.replace("/emulated/0", "");
    }
}
