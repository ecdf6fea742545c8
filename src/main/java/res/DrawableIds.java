package res;

import com.elrelor.R;

public final class DrawableIds {
    private DrawableIds() {
    }
    public static final int defaultAvatar = R.drawable.default_avatar;
    public static final int photoPlaceholder = R.drawable.photo_placeholder;
    public static final int siteIconPlaceholder = R.drawable.site_icon_placeholder;
    public static final int stickerGuidePlaceholder = R.drawable.sticker_guide_placeholder;
    public static final int storyAvatarPlaceholder = R.drawable.story_avatar_placeholder;
}
