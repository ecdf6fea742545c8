/*
 * Parses an OkHttp response body with org.json and dispatches through HttpClientHolder.mainHandler
 * by the top-level value. An object goes to onStatusObject, an array goes to onArray, and anything
 * else or malformed text goes to onFailure with the body text. onStatusObject treats a "status"
 * object with code 0 as success, then calls onResult with "result" and saves any "config" through
 * RemoteConfig. A nonzero code is reported to onFailure with that code and the status description
 * in place of the HTTP code.
 */
package com.dalmelia.lib.network.http.response;

import config.RemoteConfig;

import http.HttpClientHolder;

import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.ThreadUtils;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class JsonResponseHandler implements ResponseCallback {

    public void onResult(int responseCode, JSONObject resultBody) {

    }

    public abstract void onArray(int responseCode, JSONArray data);

    private void onReadBodyFailed(Response response) {
        onFailure(response.code(), "fail read response body");
    }

    private void onJsonObject(Response response, Object json) {
        onStatusObject(response.code(), (JSONObject) json);
    }

    private void onJsonArray(Response response, Object json) {
        onArray(response.code(), (JSONArray) json);
    }

    private void onUnknownJson(Response response, String content) {
        onFailure(response.code(), "fail parse JsonObject, body=" + content);
    }

    private void onJsonException(Response response, String content) {
        onFailure(response.code(), "fail parse jsonobject, body=" + content);
    }

    private void onStatusObject(int responseCode, JSONObject body) {
        JSONObject head = body.optJSONObject("status");
        if (head != null) {
            // optInt gives 0 when code is missing or not a number, so {"status":{}} counts as
            // success.
            int errorCode = head.optInt("code");
            String desc = head.optString("description");
            if (errorCode == 0) {
                // optJSONObject gives null when result is absent or not an object, so onResult can
                // receive null.
                onResult(responseCode, body.optJSONObject("result"));
                // Config is saved only after onResult returns.
                applyConfig(body.optJSONObject("config"));
            } else {
                onFailure(errorCode, desc);
            }
        } else {
            // A body without a status object, such as {"result":{}}, reports -1 as its code.
            onFailure(-1, "There is no status body");
        }
        // Logged after the callbacks, for every object body, whether it succeeded or not.
        SLogger.d("receive response:" + body);
    }

    private void applyConfig(JSONObject config) {
        SLogger.d("receive dynamic config, value:" + (null == config ? "null" : config.toString()));
        if (config != null) {
            RemoteConfig.save(ThreadUtils.getContext(), config.toString());
        }
    }

    @Override
    public final void onResponse(Response response) {
        ResponseBody body = response.body();
        String content;
        try {
            // A null body throws here and is handled as a read failure; nothing is logged on this
            // path.
            content = body.string();
        } catch (Exception e) {
            HttpClientHolder.mainHandler.post(() -> onReadBodyFailed(response));
            return;
        } finally {
            if (body != null) {
                try {
                    body.close();
                } catch (Exception e) {
                }
            }
            try {
                response.close();
            } catch (Exception e) {
            }
        }
        try {
            Object json = new JSONTokener(content).nextValue();
            if (json instanceof JSONObject) {
                HttpClientHolder.mainHandler.post(() -> onJsonObject(response, json));

            } else if (json instanceof JSONArray) {
                HttpClientHolder.mainHandler.post(() -> onJsonArray(response, json));
            } else {
                // Reached for top-level values such as a bare number or string.
                SLogger.seu(60 * 1000, "onResponse fail parse JsonObject", "content", content);
                HttpClientHolder.mainHandler.post(() -> onUnknownJson(response, content));
            }
        } catch (JSONException e) {
            SLogger.seu(60 * 1000, "onResponse fail parse JsonObject", "content", content);
            HttpClientHolder.mainHandler.post(() -> onJsonException(response, content));
        }
    }

}
