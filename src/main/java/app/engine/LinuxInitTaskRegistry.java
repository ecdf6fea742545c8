package app.engine;

import android.content.Context;

import com.dalmelia.library.base.init.InitTask;
import com.dalmelia.library.base.init.InitTaskGroup;

import java.util.ArrayList;
import java.util.List;

public class LinuxInitTaskRegistry extends InitTaskGroup {
    public LinuxInitTaskRegistry(Context c) {
        super(c);
    }

    @Override
    public List createInitTasks() {
        List tasks = new ArrayList();
        tasks.add(new LinuxInitTask(context));
        tasks.add(new DownloadFFMPEGTask(context));
        tasks.add(new YtDlpDownloadTask(context));
        tasks.add(new PatchDownloadTask(context));
        tasks.add(new LinkRecreateTask(context));
        return tasks;
    }

    @Override
    protected void run(InitTask.TaskRuntime runtime) {
        super.run(runtime);
    }
}
