/*
 * Required task that runs synchronously (isAsync is false) and does five maintenance steps in a
 * fixed order: it refreshes hidden keys, prepares the local recognizer, cleans the cache, cleans
 * up list sorting and schedules an ISRC cache reload.
 */
package app.init.tasks2;

import android.content.Context;

import com.galvalia.music.base.util.IsrcCache;
import com.torlabex.download.engine.db.CacheCleaner;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.util.ListSorter;
import com.dalmelia.library.base.init.InitTask;

import recognition.LocalRecognizer;

class CacheMaintenanceTask extends InitTask {
    public CacheMaintenanceTask(Context context) {
        super(context);
    }

    @Override
    protected void run(TaskRuntime runtime) {
        MusicDbHelper.refreshHiddenKeys(context);

        LocalRecognizer.prepare(context);

        CacheCleaner.clean(context);

        ListSorter.cleanUp(context);

        IsrcCache.scheduleReload();
    }

    @Override
    protected boolean isRequired() {
        return true;
    }

    @Override
    protected boolean isAsync() {
        return false;
    }
}
