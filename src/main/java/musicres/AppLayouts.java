package musicres;

import com.elrelor.R;

/** The app's layout resources under the names its callers use. */
public final class AppLayouts {
    public static final int station_item = R.layout.station_item;
}
