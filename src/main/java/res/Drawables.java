package res;

import com.elrelor.R;

public final class Drawables {
    private Drawables() {
    }
    public static final int arrowCollapsed = R.drawable.arrow_collapsed;
    public static final int arrowExpanded = R.drawable.arrow_expanded;
    public static final int avatarPlaceholder = R.drawable.avatar_placeholder;
    public static final int defaultAvatar = R.drawable.default_avatar;
    public static final int icBack = R.drawable.ic_back;
    public static final int icClose = R.drawable.ic_close;
    public static final int multiImageIcon = R.drawable.multi_image_icon;
    public static final int placeholder = R.drawable.placeholder;
    public static final int posterPlaceholder = R.drawable.poster_placeholder;
    public static final int poster_default = R.drawable.poster_default;
    public static final int videoIcon = R.drawable.video_icon;
    public static final int ic_close_dark = R.drawable.ic_close_dark;
    public static final int ic_close_light = R.drawable.ic_close_light;
}
