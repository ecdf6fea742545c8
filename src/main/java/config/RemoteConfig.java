package config;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.torlabex.whatsapp.sticker.util.FeatureSwitchUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The config that the app's server sends in the "config" object of its responses. save() merges
 * it into what is stored; the getters walk a path of keys into it, e.g.
 * getBoolean(ctx, false, "admob", "show_in_google_search"), and give the default where a key is
 * missing.
 */
public final class RemoteConfig {
    private static final String PREFS = "remote_config";
    private static final String KEY_CONFIG = "config";

    private static JSONObject sConfig;
    private static SharedPreferences sConfigPrefs;
    private static boolean sUpdated;

    private RemoteConfig() {
    }

    /**
     * Merges the top-level keys of the given config JSON into the stored config and tells the app
     * (the config-updated broadcast, whose runtime runs the tasks waiting for the config).
     */
    public static synchronized void save(Context context, String json) {
        JSONObject update;
        try {
            update = new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            return;
        }
        JSONObject config = load(context);
        for (java.util.Iterator<String> keys = update.keys(); keys.hasNext(); ) {
            String key = keys.next();
            try {
                config.put(key, update.get(key));
            } catch (JSONException ignored) {
                // Keys and values come from a parsed object, so put cannot fail.
            }
        }
        prefs(context).edit().putString(KEY_CONFIG, config.toString()).apply();
        sUpdated = true;
        FeatureSwitchUtils.sendRemoteConfigUpdated();
    }

    /** True once a config has been saved since the process started. */
    public static boolean isUpdated() {
        return sUpdated;
    }

    public static String getString(Context context, String defaultValue, String... path) {
        Object value = find(context, path);
        return value == null || value == JSONObject.NULL ? defaultValue : String.valueOf(value);
    }

    public static boolean getBoolean(Context context, boolean defaultValue, String... path) {
        Object value = find(context, path);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            if ("true".equalsIgnoreCase((String) value)) {
                return true;
            }
            if ("false".equalsIgnoreCase((String) value)) {
                return false;
            }
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return defaultValue;
    }

    public static int getInt(Context context, int defaultValue, String... path) {
        Object value = find(context, path);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return (int) Double.parseDouble((String) value);
            } catch (NumberFormatException ignored) {
                // Falls through to the default.
            }
        }
        return defaultValue;
    }

    /**
     * The share link from the config (the app's store page when none is set), with the given
     * query parameter added.
     */
    public static String getShareLink(Context context, String param, String... path) {
        String link = getString(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName(), path);
        if (TextUtils.isEmpty(param)) {
            return link;
        }
        return link + (Uri.parse(link).getQuery() == null ? "?" : "&") + param;
    }

    private static Object find(Context context, String... path) {
        if (path == null || path.length == 0) {
            return null;
        }
        Object node = load(context);
        for (String key : path) {
            if (!(node instanceof JSONObject)) {
                return null;
            }
            node = ((JSONObject) node).opt(key);
        }
        return node;
    }

    private static synchronized JSONObject load(Context context) {
        SharedPreferences prefs = prefs(context);
        if (sConfig == null || sConfigPrefs != prefs) {
            sConfigPrefs = prefs;
            String json = prefs.getString(KEY_CONFIG, null);
            try {
                sConfig = json == null ? new JSONObject() : new JSONObject(json);
            } catch (JSONException e) {
                sConfig = new JSONObject();
            }
        }
        return sConfig;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
