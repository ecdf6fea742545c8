package com.dalmelia.library.base.init;

import android.content.Context;

import java.util.List;

/**
 * 只由依赖组成的初始化器: 运行时依次运行 {@link #getDependencies()} 中的任务
 */
public abstract class BaseInitializer extends InitTaskGroup {

  public BaseInitializer(Context context) {
    super(context);
  }

  public abstract List getDependencies();

  @Override
  public List createInitTasks() {
    return getDependencies();
  }
}
