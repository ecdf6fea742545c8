package ringtonedb;

import android.net.Uri;

/**
 * Change keys of the ringtone tables. Screens watch them through ListenerRegistry; the DAO and the
 * repository notify them after each write.
 */
public class RingtoneDbUris {
    public static final Uri ROOT = Uri.parse("content://com.elrelor.ringtone");
    public static final Uri MUSIC_RINGTONE = Uri.withAppendedPath(ROOT, "music_ringtone");
    public static final Uri RINGTONE = Uri.withAppendedPath(ROOT, "ringtone");
}
