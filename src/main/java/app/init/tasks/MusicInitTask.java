/*
 * A delayed task on the main thread whose only job is to have RecentPlayedCache schedule its
 * refresh.
 */
package app.init.tasks;

import android.content.Context;

import com.torlabex.music.util.RecentPlayedCache;
import com.dalmelia.library.base.init.InitTask;

class MusicInitTask extends InitTask {

    public MusicInitTask(Context context) {
        super(context);
    }

    @Override
    protected boolean isDelayed() {
        return true; // 延迟启动
    }

    @Override
    protected boolean isAsync() {
        return false; // 不是工作线程
    }

    @Override
    protected void run(TaskRuntime runtime) {
        RecentPlayedCache.scheduleRefresh();
    }
}
