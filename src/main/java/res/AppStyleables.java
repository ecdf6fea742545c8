package res;

import com.elrelor.R;

/** The app's styleable resources under the names its callers use. */
public final class AppStyleables {
    public static final int[] VideoRecentItemView = R.styleable.VideoRecentItemView;
    public static final int VideoRecentItemView_showTitle = R.styleable.VideoRecentItemView_showTitle;
}
