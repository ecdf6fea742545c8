/*
 * Required asynchronous startup task whose only step is calling LyricTranslateHelper.init when the
 * task runs.
 */
package app.init.tasks2;

import android.content.Context;

import com.galvalia.music.base.lyrics.request.LyricTranslateHelper;
import com.dalmelia.library.base.init.InitTask;

public class LyricTranslateInitTask extends InitTask {
    public LyricTranslateInitTask(Context context) {
        super(context);
    }

    @Override
    protected void run(TaskRuntime runtime) {
        LyricTranslateHelper.init();
    }

    @Override
    protected boolean isRequired() {
        return true;
    }

    @Override
    protected boolean isAsync() {
        return true;
    }
}
