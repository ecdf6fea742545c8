package pip;

/**
 * 标记可以进入画中画模式的页面
 */
public interface PipActivity {
}
