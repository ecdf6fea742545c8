package app.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.torlabex.whatsapp.sticker.util.ActivityUtils;
import com.torlabex.whatsapp.sticker.util.StringHelper;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.DebugFlags;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.library.base.init.InitTask;

public class LinuxInitTask extends InitTask {
    public LinuxInitTask(Context ctx) {
        super(ctx);
        if (ThreadUtils.isInstallWatchEnabled(ctx) && !LinuxEnvironment.isReady()) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addDataScheme("package");
            ctx.registerReceiver(new PackageAddedReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
        }
    }

    public static void startEngineTasks(Context context) {
        PatchDownloadTask downloadTask = new PatchDownloadTask(context);
        downloadTask.checkAndDownload();

        if (EngineConfig.environment.isSupported()) {
            YtDlpDownloadTask ytDlpTask = new YtDlpDownloadTask(context);
            ytDlpTask.downloadIfOutdated();
        }

        DownloadFFMPEGTask ffmpegTask = new DownloadFFMPEGTask(context);
        ffmpegTask.downloadFfmpeg(false);
    }

    private void waitForConfig() {
        if (LinuxInstaller.getInstance().isInstalling()) {
            return;
        }

        if (!EngineConfig.forceDownload) {
            long start = System.currentTimeMillis();
            // give the remote config up to 5 seconds to arrive
            while (System.currentTimeMillis() - start < 5000L && !ActivityUtils.isConfigReady(context)) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
            }
            SLogger.d("[OS]wait config updated spent time: " + (System.currentTimeMillis() - start));
        }

        LinuxEnvironment.startOsSetup(null);
    }

    @Override
    protected int getRuntime() {
        return TaskRuntime.home.getValue()
                | TaskRuntime.active.getValue()
                | TaskRuntime.config_updated.getValue();
    }

    @Override
    protected void run(TaskRuntime runtime) {
        if (DebugFlags.isOverrideEnabled()) {
            return;
        }
        waitForConfig();
    }

    @Override
    protected boolean acceptsRuntime(TaskRuntime runtime) {
        return runtime == TaskRuntime.home || runtime == TaskRuntime.config_updated;
    }

    @Override
    public String getName() {
        return "LinuxInitTask";
    }

    @Override
    protected boolean isAsync() {
        return true;
    }

    @Override
    protected boolean isRetryable() {
        return true;
    }

    private static class PackageAddedReceiver extends BroadcastReceiver {
        private static void reloadEngine() {
            LinuxEnvironment.startOsSetup(null);
        }

        private static void scheduleReload() {
            TaskExecutor.execute(() -> reloadEngine());
        }

        @Override
        public void onReceive(Context ctx, Intent intent) {
            String packageName = intent.getData().getSchemeSpecificPart();
            SLogger.d("plugin installed, packageName: " + packageName);

            try {
                Intent newIntent = new Intent();
                newIntent.setAction("com.dalmelia.action.remote.config.updated");
                newIntent.setPackage(ctx.getPackageName());
                ctx.sendBroadcast(newIntent);
            } catch (Throwable e) {
                SLogger.e("send broadcast error", e);
            }

            if (!LinuxEnvironment.isReady()
                    && !EngineConfig.forceDownload
                    && ("com.galvalia.app.browser".equals(packageName)
                    || packageName.equals(StringHelper.buildPackageName("galvalia"))
                    || packageName.equals(StringHelper.buildPackageName("okdownload")))) {
                ThreadUtils.postDelayed(() -> scheduleReload(), 10 * 1000L);
                SLogger.du("Engine plugin install completed");
            }
        }
    }
}
