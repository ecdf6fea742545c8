package tasks;

import com.dalmelia.lib.uitls.TaskExecutor;
import com.galvalia.music.base.util.LocalMediaSyncHelper;
import com.torlabex.whatsapp.sticker.base.Framework;

import prefs.PreferenceStore;

/**
 * Starts the device-media sync over from the first file, in the background.
 */
public final class ScanResetTask {
    private ScanResetTask() {
    }

    public static void run() {
        TaskExecutor.execute(() -> {
            PreferenceStore.putLong("key_music_sync_lastId", 0L);
            PreferenceStore.putLong("key_video_sync_lastId", 0L);
            LocalMediaSyncHelper.syncMediaLibrary(Framework.getContext());
        });
    }
}
