package resources;

import com.elrelor.R;

/**
 * Resource ids that callers name through this holder.
 */
public final class DimenIds {
    private DimenIds() {
    }

    public static final int breathe_max_width = R.dimen.breathe_max_width;
    public static final int largeCoverSize = R.dimen.large_cover_size;
    public static final int list_padding_bottom = R.dimen.list_padding_bottom;
    public static final int list_padding_bottom_selection = R.dimen.list_padding_bottom_selection;
    public static final int miniCoverSize = R.dimen.mini_cover_size;
    public static final int musicCoverSize = R.dimen.music_cover_size;
    public static final int shortsCoverWidth = R.dimen.shorts_cover_width;
    public static final int smallMusicCoverSize = R.dimen.small_music_cover_size;
    public static final int videoCoverHeight = R.dimen.video_cover_height;
    public static final int videoCoverWidth = R.dimen.video_cover_width;
}
