package com.torlabex.download.engine.util;

import android.text.TextUtils;

import config.InstagramUrlConfig;

/** The photo-site account that is logged in: its id is the site's ds_user_id cookie. */
public class AccountHelper {
    public static boolean isLoggedIn() {
        return CookieUtils.isLogin(InstagramUrlConfig.getSourceUrl()) && !TextUtils.isEmpty(getUserId());
    }

    public static String getUserId() {
        String cookies = CookieUtils.getCookie(InstagramUrlConfig.getSourceUrl());
        if (TextUtils.isEmpty(cookies)) {
            return null;
        }
        for (String part : cookies.split(";")) {
            String[] pair = part.trim().split("=", 2);
            if (pair.length == 2 && "ds_user_id".equals(pair[0])) {
                return pair[1];
            }
        }
        return null;
    }
}
