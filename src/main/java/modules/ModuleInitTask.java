package modules;

import android.content.Context;

import app.engine.LinuxInitTaskRegistry;

import com.dalmelia.library.base.init.InitTaskGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The feature modules' init task groups: the download engine's (LinuxInitTaskRegistry).
 */
public class ModuleInitTask extends InitTaskGroup {
  public ModuleInitTask(Context context) {
    super(context);
  }

  @Override
  public List createInitTasks() {
    List tasks = new ArrayList();
    tasks.add(new LinuxInitTaskRegistry(context));
    return tasks;
  }
}
