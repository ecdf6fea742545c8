package applock;

import android.content.Context;

import com.dalmelia.lib.uitls.HashUtils;

import prefs.PreferenceStore;

/**
 * The app lock's stored secret: its mode ("PIN" or "Pattern") and the hash of the PIN or pattern
 * string.
 */
public class PasswordHelper {
    public static final String KEY_LOCK_MODE = "key_lock_mode";
    public static final String KEY_LOCK_PASSWORD = "key_lock_password";

    public static String getLockMode(Context context) {
        return PreferenceStore.getString(KEY_LOCK_MODE, "PIN");
    }

    /**
     * A fingerprint entry was already checked by the system, so it passes; a PIN or pattern must
     * match the stored hash.
     */
    public static boolean verifyPassword(Context context, String password, boolean isFinger) {
        if (isFinger) {
            return true;
        }
        String stored = PreferenceStore.getString(KEY_LOCK_PASSWORD, null);
        return stored != null && password != null && stored.equals(HashUtils.hash(password));
    }
}
