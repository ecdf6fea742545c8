package com.torlabex.whatsapp.sticker.api;

import android.content.Context;

/**
 * The signed-in account; read through Framework.getAccountService().
 */
public interface IAccountService {
    String getAccountId();

    String getAccountType();

    boolean checkLoginStatus(Context context);

    void login(LoginCallback callback);

    interface LoginCallback {
        void onLoginSuccess();
    }
}
