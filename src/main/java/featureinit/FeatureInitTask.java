package featureinit;

import android.content.Context;

import com.dalmelia.library.base.init.InitTask;
import com.torlabex.whatsapp.sticker.util.FeatureSwitchUtils;

/**
 * Marks this install as a new or an upgrading user (FeatureSwitchUtils.checkVersionUpgrade) at each
 * start, before the feature switches read those marks.
 */
public class FeatureInitTask extends InitTask {
  public FeatureInitTask(Context context) {
    super(context);
  }

  @Override
  protected void run(TaskRuntime runtime) {
    FeatureSwitchUtils.checkVersionUpgrade();
  }
}
