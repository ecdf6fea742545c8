package storage;

import com.torlabex.whatsapp.sticker.base.Framework;

import java.io.File;

public class StoragePaths {
    /** Where made stickers are kept: the app's own files, which the file provider shares. */
    public static File getStickerDir() {
        File dir = new File(Framework.getContext().getFilesDir(), "stickers");
        dir.mkdirs();
        return dir;
    }
}
