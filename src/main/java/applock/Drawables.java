package applock;

import com.elrelor.R;

public final class Drawables {
    public static final int keyBackground = R.drawable.lock_key_background;
    public static final int keyBackgroundHidden = R.drawable.lock_key_background_hidden;
    public static final int pointError = R.drawable.lock_point_error;
    public static final int pointFilled = R.drawable.lock_point_filled;
    public static final int pointNormal = R.drawable.lock_point_normal;
}
