package app.init.tasks2;

import android.content.Context;

import com.dalmelia.library.base.init.InitTask;

/**
 * Init task registered at start in this place of the order; it has no work of its own.
 */
class UrlValidator extends InitTask {
  public UrlValidator(Context context) {
    super(context);
  }

  @Override
  protected void run(TaskRuntime runtime) {
  }
}
