package ringtoneres;

import com.elrelor.R;

public final class RingtoneLayout {
    public static final int activity_audio_crop = R.layout.activity_audio_crop;
    public static final int activity_music_ringtone = R.layout.activity_music_ringtone;
    public static final int music_ringtone_empty_view = R.layout.music_ringtone_empty_view;
}
