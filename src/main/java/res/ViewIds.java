package res;

import com.elrelor.R;

public final class ViewIds {
    private ViewIds() {
    }
    public static final int avatar = R.id.avatar;
    public static final int breatheView = R.id.breathe_view;
    public static final int checkbox = R.id.checkbox;
    public static final int deleteButton = R.id.delete_button;
    public static final int favoriteIcon = R.id.favorite_icon;
    public static final int favoriteTitle = R.id.favorite_title;
    public static final int guideImage = R.id.guide_image;
    public static final int initialText = R.id.initial_text;
    public static final int itemRoot = R.id.item_root;
    public static final int photo = R.id.photo;
    public static final int placeholderLayout = R.id.placeholder_layout;
    public static final int publishTime = R.id.publish_time;
    public static final int siteIcon = R.id.site_icon;
    public static final int storyAvatar = R.id.story_avatar;
    public static final int title = R.id.title;
    public static final int typeIcon = R.id.type_icon;
    public static final int url = R.id.url;
    public static final int userName = R.id.user_name;
}
