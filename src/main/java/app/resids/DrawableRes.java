package app.resids;

import com.elrelor.R;

public final class DrawableRes {
    private DrawableRes() {
    }
    public static final int artworkPlaceholder = com.elrelor.R.drawable.artwork_placeholder;
    public static final int avatarPlaceholder = com.elrelor.R.drawable.avatar_placeholder;
    public static final int coverPlaceholder = com.elrelor.R.drawable.cover_placeholder;
    public static final int headerPlaceholder = com.elrelor.R.drawable.header_placeholder;
    public static final int navigationBack = com.elrelor.R.drawable.navigation_back;
    public static final int placeholder = com.elrelor.R.drawable.placeholder;
    public static final int placeholderAvatar = com.elrelor.R.drawable.placeholder_avatar;
    public static final int placeholderThumbnail = com.elrelor.R.drawable.placeholder_thumbnail;
    public static final int thumbnailPlaceholder = com.elrelor.R.drawable.thumbnail_placeholder;
}
