package musicres;

import com.elrelor.R;

/** The app's id resources under the names its callers use. */
public final class AppIds {
    public static final int add = R.id.add;
    public static final int artwork = R.id.artwork;
    public static final int avatar = R.id.avatar;
    public static final int container = R.id.container;
    public static final int name = R.id.name;
    public static final int playing_icon = R.id.playing_icon;
    public static final int playing_view = R.id.playing_view;
}
