/*
 * Shows a backup prompt dialog once, on the home runtime, delayed and on the main thread. It shows
 * only after seven days since first install, while the guide flag is still set, and when at least
 * one playlist exists. After showing, it writes false under the same key that
 * shouldShowBackupGuide reads, so later runs skip it.
 */
package app.init.tasks;

import app.dialog.BackupPromptDialog;

import android.app.Activity;
import android.content.Context;

import com.torlabex.music.util.MusicCacheData;
import com.torlabex.whatsapp.sticker.util.ActivityTracker;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.uitls.SharePreferenceManager;
import com.dalmelia.library.base.init.InitTask;

/**
 * 备份引导任务
 * 在合适的场景提示用户备份音乐
 */
class MusicBackupGuideTask extends InitTask {

    /**
     * 7 * 24 * 60 * 60 = 604,800 as an int, then times 1000L gives 604,800,000 ms as a long.
     */
    private static final long FIRST_INSTALL_GUIDE_DELAY = 7 * 24 * 60 * 60 * 1000L; // 7天后提示

    public MusicBackupGuideTask(Context context) {
        super(context);
    }

    @Override
    protected boolean isAsync() {
        return false; // 在主线程显示对话框
    }

    @Override
    protected int getRuntime() {
        return TaskRuntime.home.getValue();
    }

    @Override
    protected void run(TaskRuntime runtime) {
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        // With no top activity the method returns before touching the flag, so the guide can still
        // appear on a later run.
        if (activity == null) {
            return;
        }

        if (shouldShowBackupGuide()) {
            new BackupPromptDialog(activity).show();
            SharePreferenceManager.markGuide("key_music_backup", false);
        }
    }

    @Override
    protected boolean isDelayed() {
        return true;
    }

    private boolean shouldShowBackupGuide() {
        // 检查是否是新用户（安装后超过7天）
        long installTime = ThreadUtils.getFirstInstallTime();
        long now = System.currentTimeMillis();
        // Example: installed three days ago means 259,200,000 < 604,800,000, so no prompt.
        if (now - installTime < FIRST_INSTALL_GUIDE_DELAY) {
            return false;
        }

        // 检查是否已经显示过引导
        if (!SharePreferenceManager.showGuide("key_music_backup", true)) {
            return false;
        }

        // 检查是否有足够的内容需要备份（至少有1个歌单）
        return MusicCacheData.getPlaylistCount() > 0;
    }

    @Override
    public String getName() {
        return "music_backup_guide";
    }
}
