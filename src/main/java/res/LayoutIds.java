package res;

import com.elrelor.R;

public final class LayoutIds {
    private LayoutIds() {
    }
    public static final int favoriteGridItem = R.layout.favorite_grid_item;
    public static final int favoriteSiteItem = R.layout.favorite_site_item;
    public static final int selectableSiteItem = R.layout.selectable_site_item;
    public static final int storyListItem = R.layout.story_list_item;
    public static final int userStoryItem = R.layout.user_story_item;
}
