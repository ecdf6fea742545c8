package ringtoneres;

import com.elrelor.R;

public final class RingtoneString {
    public static final int preview = R.string.preview;
    public static final int audio_unavailable = R.string.audio_unavailable;
    public static final int crop_duration_format = R.string.crop_duration_format;
    public static final int music_ringtone_title = R.string.music_ringtone_title;
    public static final int stop_preview = R.string.stop_preview;
}
