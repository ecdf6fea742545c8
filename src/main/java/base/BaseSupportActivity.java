package base;

import android.os.Bundle;

import app.base.ToolbarBaseActivity;

import com.dalmelia.lib.logger.SLogger;
import com.torlabex.whatsapp.sticker.api.IAccountService;
import com.torlabex.whatsapp.sticker.base.Framework;

/**
 * 需要账号登录的页面的基类: {@link #requestLogin()} 通过账号服务登录, 结果回调 {@link #onLoginResult(boolean)}
 */
public abstract class BaseSupportActivity extends ToolbarBaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    IAccountService account = Framework.getAccountService();
    if (needLogin() && (account == null || !account.checkLoginStatus(this))) {
      requestLogin();
    }
  }

  /**
   * 进入页面时是否必须登录
   */
  protected boolean needLogin() {
    return false;
  }

  protected void requestLogin() {
    IAccountService account = Framework.getAccountService();
    if (account == null) {
      onLoginResult(false);
      return;
    }
    try {
      account.login(() -> onLoginResult(true));
    } catch (Exception e) {
      SLogger.e("login error", e);
      onBackupError(e.getMessage());
    }
  }

  /**
   * 登录结果
   */
  protected void onLoginResult(boolean isOk) {
  }

  /**
   * 登录出错
   */
  protected void onBackupError(String error) {
  }
}
