package applock;

import com.elrelor.R;

public final class Colors {
    public static final int countDownProgress = R.color.lock_count_down_progress;
    public static final int errorBackground = R.color.lock_error_background;
    public static final int lockBackground = R.color.lock_lock_background;
    public static final int normalBackground = R.color.lock_normal_background;
}
