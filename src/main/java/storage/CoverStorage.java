package storage;

import com.torlabex.whatsapp.sticker.base.Framework;

import java.io.File;

public abstract class CoverStorage {
    /** Where picked and cropped cover images are kept, made when missing. */
    public static File getCoverDir() {
        File dir = new File(Framework.getContext().getFilesDir(), "cover");
        dir.mkdirs();
        return dir;
    }
}
