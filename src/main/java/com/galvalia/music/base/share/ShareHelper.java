package com.galvalia.music.base.share;

import android.text.TextUtils;

import com.dalmelia.lib.logger.SLogger;

import java.io.IOException;

import http.HttpClientHolder;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import server.ServerConfig;

/**
 * Records a share with the app's server, so that the share link (type and key) opens what was
 * shared. Nothing is sent when no server is set.
 */
public abstract class ShareHelper {

    public static void recordShare(IShareDataProvider provider) {
        if (provider == null || TextUtils.isEmpty(System.getProperty("music.server.base"))) {
            return;
        }
        Request request = new Request.Builder()
                .url(ServerConfig.baseUrl + "api/share")
                .post(new FormBody.Builder()
                        .add("type", provider.getShareType())
                        .add("key", String.valueOf(provider.getShareKey()))
                        .build())
                .build();
        HttpClientHolder.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                SLogger.e("record share error", e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }
}
