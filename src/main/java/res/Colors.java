package res;

import com.elrelor.R;

/**
 * Resource ids that callers name through this holder.
 */
public final class Colors {
    private Colors() {
    }

    public static final int defaultMainColor = R.color.default_main_color;
    public static final int share_bg = R.color.share_bg;
    public static final int breatheDiffusColor = R.color.breathe_diffus_color;
    public static final int statusBarColor = R.color.status_bar_color;
}
