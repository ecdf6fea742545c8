package app.cast;

import com.elrelor.R;

/**
 * String resources of the Cast screens.
 */
public abstract class CastStrings {
    public static final int DEFAULT_DEVICE_NAME = R.string.default_device_name;
    public static final int CAST_UNAVAILABLE = R.string.cast_unavailable;
}
