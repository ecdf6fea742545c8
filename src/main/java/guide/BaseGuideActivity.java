package guide;

import app.base.ToolbarBaseActivity;

/**
 * 引导, 授权提示等页面的基类
 */
public abstract class BaseGuideActivity extends ToolbarBaseActivity {
}
