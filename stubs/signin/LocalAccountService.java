package signin;

import android.content.Context;
import android.content.SharedPreferences;

import com.torlabex.whatsapp.sticker.api.IAccountService;

import java.util.UUID;

/**
 * Stand-in for the sign-in service (Google sign-in is not part of this build): signing in makes a
 * local account for this install, kept in the app's preferences.
 */
public class LocalAccountService implements IAccountService {

  public static final String ACCOUNT_TYPE = "local";

  private final SharedPreferences prefs;

  public LocalAccountService(Context context) {
    prefs = context.getSharedPreferences("local_account", Context.MODE_PRIVATE);
  }

  @Override
  public String getAccountId() {
    return prefs.getString("account_id", null);
  }

  @Override
  public String getAccountType() {
    return getAccountId() == null ? null : ACCOUNT_TYPE;
  }

  @Override
  public boolean checkLoginStatus(Context context) {
    return getAccountId() != null;
  }

  @Override
  public void login(LoginCallback callback) {
    if (getAccountId() == null) {
      prefs.edit().putString("account_id", UUID.randomUUID().toString()).apply();
    }
    if (callback != null) {
      callback.onLoginSuccess();
    }
  }
}
