/*
 * Keeps the cached playlist and music counts current. run refreshes them once on a worker thread
 * after startup. The constructor, in the main process, also registers a listener on the playlist
 * and music content URIs that refreshes them again when that data changes. Both paths end in
 * MusicCacheData.refreshCounts.
 */
package app.init.tasks;

import android.content.Context;

import com.torlabex.download.engine.db.MusicContract;
import com.torlabex.download.engine.db.PlayListTable;
import com.torlabex.music.util.MusicCacheData;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.uitls.ListenerRegistry;
import com.dalmelia.library.base.init.InitTask;

/**
 * 音乐库初始化任务
 * 注册播放列表数据变化监听器，负责刷新计数缓存
 */
class MusicLibraryInitTask extends InitTask {

    public MusicLibraryInitTask(Context context) {
        super(context);
        if (ThreadUtils.isMainProcess(context)) {
            ListenerRegistry.getInstance().register(context, this::onDelayedInit, 1000L, PlayListTable.playListUri, MusicContract.contentUri);
        }
    }

    @Override
    protected boolean isDelayed() {
        return true;
    }

    @Override
    protected boolean isAsync() {
        return true;
    }

    @Override
    protected void run(TaskRuntime runtime) {
        initMusicLibrary();
    }

    /**
     * 延迟初始化
     */
    private void onDelayedInit() {
        // 刷新计数缓存
        initMusicLibrary();
    }

    /**
     * 刷新计数
     */
    private void initMusicLibrary() {
        // Uses the framework's context rather than the task's field.
        MusicCacheData.refreshCounts(Framework.getContext());
    }
}
