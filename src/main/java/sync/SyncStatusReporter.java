package sync;

import android.content.Context;

import com.torlabex.download.engine.db.MediaRecordDb;
import com.dalmelia.lib.logger.SLogger;

/**
 * Logs how many device files of one media type (0 video, 2 music) the library holds after a sync.
 */
public final class SyncStatusReporter {
    private SyncStatusReporter() {
    }

    public static void reportStatus(Context context, int mediaType) {
        int count = MediaRecordDb.countDistinctColumn(context, "file_path is not null AND media_type=?",
                new String[]{String.valueOf(mediaType)}, "file_path");
        SLogger.du("local media synced", "media_type", mediaType, "count", count);
    }
}
