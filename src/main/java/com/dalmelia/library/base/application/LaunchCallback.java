package com.dalmelia.library.base.application;

/**
 * 标记应用的启动页 (启动页自己负责初始化和跳转)
 */
public interface LaunchCallback {
}
