package util;

import com.elrelor.R;

/**
 * The small badge that marks a favourite's kind on its letter tile.
 */
public final class IconMapper {
    private IconMapper() {
    }

    public static int getIcon(String iconPath) {
        return R.drawable.browser_site_icon;
    }
}
