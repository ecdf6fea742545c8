package helper;

import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.galvalia.ringtone.mode.Ringtone;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Makes a downloaded ringtone the phone's default sound of one RingtoneManager type.
 */
public class RingtoneSetter {
    public static boolean setAsRingtone(Context context, int type, Ringtone ringtone) {
        if (!ringtone.hasDownloaded()) {
            return false;
        }
        File file = new File(ringtone.filePath);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.TITLE, ringtone.name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, file.getName().endsWith(".mp3") ? "audio/mpeg" : "audio/ogg");
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        try {
            Uri uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                    Files.copy(file.toPath(), out);
                }
            }
            RingtoneManager.setActualDefaultRingtoneUri(context, type, uri != null ? uri : Uri.fromFile(file));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
