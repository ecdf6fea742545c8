/*
 * Optional asynchronous startup task that initializes the EqualizerManager singleton; isRequired
 * returns false and isAsync returns true.
 */
package app.init.tasks2;

import android.content.Context;

import com.bullhead.equalizer.EqualizerManager;
import com.dalmelia.library.base.init.InitTask;

class EqualizerInitTask extends InitTask {
    public EqualizerInitTask(Context context) {
        super(context);
    }

    @Override
    protected void run(TaskRuntime runtime) {
        EqualizerManager.getInstance().init();
    }

    @Override
    protected boolean isRequired() {
        return false;
    }

    @Override
    protected boolean isAsync() {
        return true;
    }
}
