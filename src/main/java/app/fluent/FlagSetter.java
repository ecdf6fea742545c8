package app.fluent;

/**
 * Returns a FlagSetter, so calls can be chained.
 */
public interface FlagSetter {

  /**
   * 设置 FLAG
   *
   * @param check 是否设置
   */
  FlagSetter withEnabled(boolean check);
}
