package commoninit;

import android.content.Context;

import com.dalmelia.library.base.init.InitTask;
import com.torlabex.download.engine.player.MediaPlayer;

/**
 * Runs once at application start, on the main thread: the player's updateWidget registers the
 * play-time recorder's listener (main process only) and asks the home-screen widgets to refresh.
 */
public class CommonInitTask extends InitTask {
  public CommonInitTask(Context context) {
    super(context);
  }

  @Override
  protected void run(TaskRuntime runtime) {
    MediaPlayer.getInstance().updateWidget();
  }
}
