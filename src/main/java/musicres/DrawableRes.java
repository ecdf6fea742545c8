package musicres;

import com.elrelor.R;

/** The app's drawable resources under the names its callers use. */
public final class DrawableRes {
    public static final int default_artwork = R.drawable.default_artwork;
}
