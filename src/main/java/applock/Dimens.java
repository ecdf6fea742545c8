package applock;

import com.elrelor.R;

public final class Dimens {
    public static final int pointMargin = R.dimen.lock_point_margin;
}
