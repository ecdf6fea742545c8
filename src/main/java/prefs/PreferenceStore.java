package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.torlabex.whatsapp.sticker.base.Framework;

/**
 * The app's main key-value settings. By default they live in the preferences file named after the
 * package; a Builder may set the file, its mode and the context before first use.
 */
public final class PreferenceStore {
    private static Context sContext;
    private static String sName;
    private static int sMode = Context.MODE_PRIVATE;
    private static SharedPreferences sPrefs;
    private static Context sPrefsContext;

    private PreferenceStore() {
    }

    @SuppressWarnings("deprecation")
    private static synchronized SharedPreferences prefs() {
        Context context = sContext != null ? sContext : Framework.getContext();
        if (sPrefs == null || sPrefsContext != context || (sMode & Context.MODE_MULTI_PROCESS) != 0) {
            String name = sName != null ? sName : context.getPackageName();
            sPrefs = context.getSharedPreferences(name, sMode);
            sPrefsContext = context;
        }
        return sPrefs;
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    /** Sets where the store keeps its values; build() applies it to the next reads and writes. */
    public static class Builder {
        private Context context;
        private String name;
        private int mode = Context.MODE_PRIVATE;
        private boolean multiProcess;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder mode(int mode) {
            this.mode = mode;
            return this;
        }

        /** Re-reads the file on each open, so other processes' writes are seen. */
        public Builder multiProcess(boolean multiProcess) {
            this.multiProcess = multiProcess;
            return this;
        }

        @SuppressWarnings("deprecation")
        public void build() {
            synchronized (PreferenceStore.class) {
                sContext = context == null ? null : context.getApplicationContext() != null ? context.getApplicationContext() : context;
                sName = name;
                sMode = multiProcess ? mode | Context.MODE_MULTI_PROCESS : mode;
                sPrefs = null;
            }
        }
    }
}
