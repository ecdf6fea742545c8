package data;

import android.net.Uri;

import ringtonedb.RingtoneDbUris;

public class RingtoneConfig {
    /** Notified whenever a catalogue ringtone's favourite flag or downloaded file changes. */
    public static final Uri REFRESH_KEY = RingtoneDbUris.RINGTONE;
}
