package storage;

import com.torlabex.whatsapp.sticker.base.Framework;

import java.io.File;

public abstract class AppStorage {
    /** The lyric cache directory, made when missing. */
    public static File getLyricDir() {
        File dir = new File(Framework.getContext().getFilesDir(), "lyric");
        dir.mkdirs();
        return dir;
    }
}
