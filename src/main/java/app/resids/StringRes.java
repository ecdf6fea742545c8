package app.resids;

import com.elrelor.R;

public final class StringRes {
    private StringRes() {
    }
    public static final int trending_title = R.string.trending_title;
    public static final int guideChannelsTitle = R.string.guide_channels_title;
}
