/*
 * Syncs the local media library at startup. run only hands scanMusic to TaskExecutor under the
 * name music_scan. start calls run directly with the application runtime.
 */
package startup.tasks;

import android.content.Context;

import com.dalmelia.library.base.init.InitTask;

import com.dalmelia.lib.uitls.TaskExecutor;

import com.galvalia.music.base.util.LocalMediaSyncHelper;
import com.torlabex.whatsapp.sticker.base.Framework;

public class MusicScanTask extends InitTask {
    public MusicScanTask(Context ctx) {
        super(ctx);
    }

    private static void scanMusic() {
        // Uses Framework's global context rather than the task's own context.
        LocalMediaSyncHelper.syncMediaLibrary(Framework.getContext());
    }

    public void start() {
        run(InitTask.TaskRuntime.application);
    }

    @Override
    protected void run(InitTask.TaskRuntime runtime) {
        TaskExecutor.execute("music_scan", () -> scanMusic());
    }

    @Override
    protected boolean isAsync() {
        return false;
    }
}
