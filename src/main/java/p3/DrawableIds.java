package p3;

import com.elrelor.R;

public final class DrawableIds {
    private DrawableIds() {
    }
    public static final int adultIcon = com.elrelor.R.drawable.adult_icon;
    public static final int arrowIcon = com.elrelor.R.drawable.arrow_icon;
    public static final int defaultSiteIcon = com.elrelor.R.drawable.default_site_icon;
    public static final int deleteIcon = com.elrelor.R.drawable.delete_icon;
    public static final int historyIcon = com.elrelor.R.drawable.history_icon;
    public static final int placeholderAvatar = com.elrelor.R.drawable.placeholder_avatar;
    public static final int placeholderThumb = com.elrelor.R.drawable.placeholder_thumb;
    public static final int searchIcon = com.elrelor.R.drawable.search_icon;
}
