package chartsres;

import com.elrelor.R;

/**
 * Resource ids that callers name through this holder.
 */
public final class StringIds {
    private StringIds() {
    }

    public static final int musicVideoSource = R.string.music_video_source;
}
