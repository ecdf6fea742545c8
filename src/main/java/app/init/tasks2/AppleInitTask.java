/*
 * Required asynchronous task, scheduled for the home runtime, that asks AppleTokenManager to
 * refresh its token when it has expired.
 */
package app.init.tasks2;

import android.content.Context;

import com.galvalia.music.base.thirdapi.apple.AppleTokenManager;
import com.dalmelia.library.base.init.InitTask;

class AppleInitTask extends InitTask {
    public AppleInitTask(Context context) {
        super(context);
    }

    @Override
    protected int getRuntime() {
        return TaskRuntime.home.getValue();
    }

    @Override
    protected void run(TaskRuntime runtime) {
        AppleTokenManager.refreshTokenIfExpired();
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
