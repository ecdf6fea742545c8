package com.galvalia.app.youtube.api.model;

import android.text.TextUtils;

import java.io.Serializable;

/** The InnerTube key, client version, visitor data and id token read from the site's home page. */
public class YTMApiParams implements Serializable {
    private static YTMApiParams sCurrent = new YTMApiParams();

    public String innertubeApiKey;
    public String clientVersion;
    public String visitorData;
    public String idToken;

    public static YTMApiParams get() {
        return sCurrent;
    }

    public static void update(YTMApiParams params) {
        if (params != null) {
            sCurrent = params;
        }
    }

    /** Text that the home page holds when it was replaced by a consent or check page. */
    public static String getInterruptedPattern() {
        return "consent";
    }

    public boolean isAvailable() {
        return !TextUtils.isEmpty(innertubeApiKey) && !TextUtils.isEmpty(clientVersion);
    }

    @Override
    public String toString() {
        return "key=" + innertubeApiKey + ", clientVersion=" + clientVersion + ", visitorData=" + visitorData;
    }
}
