package app.engine;

import android.content.Context;

import com.dalmelia.library.base.init.InitTask;

class LinkRecreateTask extends InitTask {
    public LinkRecreateTask(Context ctx) {
        super(ctx);
    }

    public void recreateLinks() {
        if (!LinuxEnvironment.isOsInstalled()) {
            return;
        }
        LinuxEnvironment.createLinks();
    }

    @Override
    protected void run(TaskRuntime runtime) {
        recreateLinks();
    }

    @Override
    public String getName() {
        return "ReCreateSysLinkTask";
    }

    @Override
    protected boolean isAsync() {
        return true;
    }

    @Override
    protected boolean isRetryable() {
        return true;
    }
}
