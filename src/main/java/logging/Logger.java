package logging;

/**
 * 日志输出接口, 由 {@link com.dalmelia.lib.logger.SLogger} 转发
 */
public interface Logger {
  void debug(String message);
  void debug(String message, Object... objs);
  void debug2(String message);
  void debug2(String message, Object... objs);
  void error(String message);
  void error(String message, Object... objs);
  void error(String message, Throwable t);
  void error(String message, Throwable t, Object... objs);
  void error2(String message);
  void error2(String message, Object... objs);
  void error2(String message, Throwable t);
  void error2(String message, Throwable t, Object... objs);
  void errorThrottled(long intervalMs, String message);
  void errorThrottled(long intervalMs, String message, Object... objs);
  void errorThrottled(long intervalMs, String message, Throwable t);
  void errorThrottled(long intervalMs, String message, Throwable t, Object... objs);
  void info(String message);
  void info(String message, Object... objs);
  void info2(String message);
  void info2(String message, Object... objs);
  void verbose(String message);
  void warn(String message);
  void warn(String message, Object... objs);
  void warn(String message, Throwable t);
  void warn2(String message);
  void warn2(String message, Object... objs);
}
