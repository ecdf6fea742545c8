package resources;

import com.elrelor.R;

/** The app's drawable resources under the names its callers use. */
public final class DrawableRes {
    public static final int header_btn_bg = R.drawable.header_btn_bg;
}
