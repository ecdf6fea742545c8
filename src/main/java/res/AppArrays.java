package res;

import com.elrelor.R;

/** The app's array resources under the names its callers use. */
public final class AppArrays {
    public static final int ORDER_TITLES = R.array.order_titles;
    public static final int ORDER_VALUES = R.array.order_values;
    public static final int speed_limit_names = R.array.speed_limit_names;
    public static final int speed_limit_values = R.array.speed_limit_values;
}
