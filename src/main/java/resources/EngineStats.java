package resources;

import android.content.Context;

import com.dalmelia.lib.logger.SLogger;

import api.ApiUrls;

/**
 * Where the engine's archives come from, and the log of their downloads. The setting
 * "engine.server.url" (a system property) names the server; by default it is the app's own server
 * (ApiUrls.getSiteUrl()), which serves them under engine/.
 */
public final class EngineStats {
    private EngineStats() {
    }

    public static String getTypeLabel(int type) {
        switch (type) {
            case 1:
                return "os";
            case 2:
                return "ffmpeg";
            case 3:
                return "yt-dlp";
            default:
                return "res" + type;
        }
    }

    public static String getRemoteUrl(Context context, int type, boolean zip) {
        String base = System.getProperty("engine.server.url", ApiUrls.getSiteUrl());
        if (base == null || base.isEmpty()) {
            return "";
        }
        return (base.endsWith("/") ? base : base + "/") + "engine/" + EnginePaths.name(type, zip);
    }

    public static void recordDownloadUrl(int type, String url) {
        SLogger.d("engine download start, type: " + getTypeLabel(type) + ", url: " + url);
    }

    public static void recordDownloadSuccess(int type, String url, long costMs) {
        SLogger.d("engine download done, type: " + getTypeLabel(type) + ", cost: " + costMs + "ms");
    }

    public static void recordDownloadFailure(int type, String url, long costMs, Throwable e) {
        SLogger.w("engine download failed, type: " + getTypeLabel(type) + ", cost: " + costMs + "ms", e);
    }
}
