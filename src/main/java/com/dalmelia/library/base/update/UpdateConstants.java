package com.dalmelia.library.base.update;

/**
 * 升级, 评分等远程配置所在的分组
 */
public final class UpdateConstants {
  public static final String CONFIG_GROUP = "app_update";

  private UpdateConstants() {
  }
}
