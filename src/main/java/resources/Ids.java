package resources;

import com.elrelor.R;

/**
 * Resource ids that callers name through this holder.
 */
public final class Ids {
    private Ids() {
    }

    public static final int avatar_view = R.id.avatar_view;
    public static final int cancel_button = R.id.cancel_button;
    public static final int clear_button = R.id.clear_button;
    public static final int close_button = R.id.close_button;
    public static final int confirm_button = R.id.confirm_button;
    public static final int name_input = R.id.name_input;
    public static final int pick_photo_button = R.id.pick_photo_button;
    public static final int recycler_view = R.id.recycler_view;
    public static final int search_input = R.id.search_input;
    public static final int similar_artist_switch = R.id.similar_artist_switch;
}
