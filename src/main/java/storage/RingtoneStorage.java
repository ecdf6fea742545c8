package storage;

import android.os.Environment;

import com.torlabex.whatsapp.sticker.base.Framework;

import java.io.File;

/**
 * Where restored ringtones are kept: the app's own ringtones folder.
 */
public final class RingtoneStorage {
    private RingtoneStorage() {
    }

    public static File getDir() {
        File dir = Framework.getContext().getExternalFilesDir(Environment.DIRECTORY_RINGTONES);
        if (dir == null) {
            dir = new File(Framework.getContext().getFilesDir(), Environment.DIRECTORY_RINGTONES);
        }
        dir.mkdirs();
        return dir;
    }
}
