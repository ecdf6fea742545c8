/*
 * Backs up music when the app moves to the background. The constructor, in the main process only,
 * listens for background events. On each one, checkAndScheduleBackup tests login, the backup
 * switch, the config's fake status and the time since the last backup against a remotely
 * configured interval. If every test passes, it schedules the job "music_backup" with zero delay.
 * run registers onBackupRequested under that same name, so the two halves connect only through
 * that string.
 */
package app.init.tasks;

import android.content.Context;

import androidx.work.Data;

import scheduler.ScheduleTaskManager;

import config.RemoteConfig;

import com.torlabex.music.util.MBackupRestoreHelper;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.uitls.SharePreferenceManager;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.library.base.application.AppStatusMonitor;
import com.dalmelia.library.base.init.InitTask;

/**
 * 音乐备份任务
 * <p>
 * App 切换到后台时触发备份检查
 */
class MusicBackupTask extends InitTask {
    /**
     * 14 * 24 = 336 hours, used as the default passed to RemoteConfig.getInt.
     */
    private static final int BACKUP_INTERNAL_HOURS_DEFAULT = 14 * 24;

    public MusicBackupTask(Context context) {
        super(context);

        if (ThreadUtils.isMainProcess(context)) {
            // 切后台备份
            AppStatusMonitor.getInstance().registerAppStatusListener(new AppStatusMonitor.AppStatusListener() {
                @Override
                public void onAppBackground(String packageName) {
                    checkAndScheduleBackup();
                }

                @Override
                public void onAppForeground(String packageName) {
                }
            });
        }
    }

    /**
     * 获取备份间隔（小时）
     */
    private int getBackupIntervalHours() {
        return RemoteConfig.getInt(
                Framework.getContext(),
                BACKUP_INTERNAL_HOURS_DEFAULT,
                "music",
                "music_backup_internal"
        );
    }

    private void runBackup() {
        // Login is checked again because the handler runs later than the check that scheduled it.
        if (!MBackupRestoreHelper.hasAccountId()) {
            return;
        }

        TaskExecutor.execute(MBackupRestoreHelper::backupAll, true);
        // Stores the anchor that checkAndScheduleBackup measures the interval from.
        SharePreferenceManager.saveAnchor("key_last_music_backup_time", System.currentTimeMillis());
    }

    /**
     * The job's Data is ignored.
     */
    private void onBackupRequested(Data data) {
        runBackup();
    }

    private void checkAndScheduleBackup() {
        // 未登录
        if (!MBackupRestoreHelper.hasAccountId()) {
            return;
        }

        // 备份开关未开启
        if (!MBackupRestoreHelper.isBackupEnabled()) {
            return;
        }

        // 可疑用户
        if (Framework.getConfig().isFakeStatus()) {
            return;
        }

        // 距离上次备份时间未达到间隔
        long lastBackupTime = SharePreferenceManager.getAnchor("key_last_music_backup_time");
        // Math.abs also treats a last-backup time in the future as elapsed distance. Example: the
        // default 336 * 3600 * 1000L = 1,209,600,000 ms; a backup two days ago is 172,800,000 ms,
        // which is below that, so nothing is scheduled.
        if (Math.abs(System.currentTimeMillis() - lastBackupTime) < getBackupIntervalHours() * 3600 * 1000L) {
            return;
        }

        // The name must match the one registered in run; otherwise no handler runs runBackup.
        ScheduleTaskManager.scheduleDelayed(context, "music_backup", 0L);
    }

    @Override
    protected boolean isDelayed() {
        return true;    // 延迟启动
    }

    @Override
    protected boolean isAsync() {
        return false;   // 不是工作线程
    }

    @Override
    protected void run(TaskRuntime runtime) {
        ScheduleTaskManager.registerHandler("music_backup", this::onBackupRequested);
    }
}
