package app.init.tasks2;

import android.content.Context;

import com.torlabex.download.engine.db.PersistentMusicInfoHelper;
import com.dalmelia.library.base.init.InitTask;

/**
 * Saves the snapshot of the music records' metadata (PersistentMusicInfoHelper) at start, so it
 * can be restored onto the same files' rows later.
 */
class MediaRecordDb extends InitTask {
  public MediaRecordDb(Context context) {
    super(context);
  }

  @Override
  protected void run(TaskRuntime runtime) {
    PersistentMusicInfoHelper.syncPersistentMusicInfoAsync(context);
  }
}
