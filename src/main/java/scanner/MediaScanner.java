package scanner;

import android.content.Context;

import com.dalmelia.lib.uitls.filetype.FileTypeUtils;
import com.galvalia.music.base.util.LocalMediaSyncHelper;
import com.galvalia.music.base.util.MusicScanFolderHelper;
import com.torlabex.download.engine.db.MusicItemInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Scans the folders the user added for one media type (0 video, 2 music), subfolders included,
 * and adds the files of that type that the library does not hold yet.
 */
public final class MediaScanner {
    private MediaScanner() {
    }

    public static void scan(Context context, int mediaType) {
        List<MusicItemInfo> items = new ArrayList<>();
        for (String folder : MusicScanFolderHelper.getScanFolders(context, mediaType)) {
            collect(context, new File(folder), mediaType, items);
        }
        LocalMediaSyncHelper.scanAndInsertFiles(context, items);
    }

    private static void collect(Context context, File dir, int mediaType, List<MusicItemInfo> items) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(context, file, mediaType, items);
                continue;
            }
            String path = file.getAbsolutePath();
            boolean matches = mediaType == 0 ? FileTypeUtils.isVideo(context, path) : FileTypeUtils.isAudio(context, path);
            if (matches) {
                MusicItemInfo item = new MusicItemInfo();
                item.localFilePath = path;
                item.src = path;
                item.title = file.getName();
                item.size = file.length();
                item.folder = file.getParent();
                item.mediaType = mediaType;
                items.add(item);
            }
        }
    }
}
