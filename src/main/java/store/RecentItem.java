package store;

import com.torlabex.browser.db.FavoriteSiteItem;

/**
 * A page in the browser's bookmarks or history: a site entry with the time it was saved or visited.
 */
public class RecentItem extends FavoriteSiteItem {
    public boolean bookmark;
    public long visitTime;

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && o instanceof RecentItem && bookmark == ((RecentItem) o).bookmark;
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + (bookmark ? 1 : 0);
    }
}
