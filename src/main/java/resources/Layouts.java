package resources;

import com.elrelor.R;

/**
 * Resource ids that callers name through this holder.
 */
public final class Layouts {
    private Layouts() {
    }

    public static final int activity_cover_select = R.layout.activity_cover_select;
    public static final int activity_create_or_edit_station = R.layout.activity_create_or_edit_station;
    public static final int activity_download_music_guide = R.layout.activity_download_music_guide;
    public static final int cover_select_empty = R.layout.cover_select_empty;
    public static final int item_station_artist = R.layout.item_station_artist;
}
