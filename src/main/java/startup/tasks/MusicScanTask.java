package startup.tasks;

import android.content.Context;

import com.dalmelia.library.base.init.InitTask;

import com.dalmelia.lib.uitls.TaskExecutor;

import app.init.tasks2.MusicScanner;

public class MusicScanTask extends InitTask {
    public MusicScanTask(Context ctx) {
        super(ctx);
    }

    private static void scanMusic() {
        MusicScanner.scan();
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
