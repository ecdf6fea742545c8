package startup;

import android.content.Context;

import com.dalmelia.lib.uitls.NetUtil;
import com.dalmelia.library.base.init.InitTask;
import com.torlabex.whatsapp.sticker.util.ServerTimeSync;

/**
 * Records the server time of this start, and of the install on the first one
 * (ServerTimeSync.syncServerTime), which ServerTimeSync.isLocalTimeAccurate compares.
 */
public class StartupInitTask extends InitTask {
  public StartupInitTask(Context context) {
    super(context);
  }

  @Override
  protected void run(TaskRuntime runtime) {
    if (NetUtil.isNetworkAvailable(context)) {
      ServerTimeSync.syncServerTime();
    }
  }

  @Override
  protected boolean isAsync() {
    return true;
  }
}
