/*
 * Turns a YouTube Music response text into a list of related categories, using regex over the raw
 * JSON text. parse splits the text at each carousel shelf renderer and builds one category per
 * shelf from its header title and items. It keeps only shelves that have items. A description
 * shelf, if found anywhere in the whole text, is appended last. Shelf items are parsed as
 * responsive list items first, and as two-row items only when none are found; the first item's
 * type then sets the category type. An empty result is returned as null.
 */
package app.youtube.parse;

import android.text.TextUtils;

import com.galvalia.app.youtube.api.model.YTMItem;
import com.galvalia.app.youtube.api.model.YTRelateCategory;
import com.galvalia.app.youtube.api.request.SongInfoParser;
import com.google.android.gms.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import app.youtube.response.RegexUtil;
import app.youtube.response.ResponseParser;

public class YTMCategoryParser implements ResponseParser {
    private YTRelateCategory parseDescriptionCategory(String data) {
        String matchStr = "\"musicDescriptionShelfRenderer\"";
        int matchIndex = data.indexOf(matchStr);
        // Cutting the text at the description shelf makes the later description pattern match that
        // shelf rather than an earlier one. An index of 0 or -1 leaves the text whole.
        if (matchIndex > 0) {
            data = data.substring(matchIndex);
        }

        YTRelateCategory category = new YTRelateCategory();
        // 5: description shelf
        category.categoryType = 5;
        category.title = RegexUtil.findFirst(data, "\"musicDescriptionShelfRenderer\":\\{\"header\":\\{\"runs\":\\[\\{\"text\":\"(.+?)\"");
        String desc = RegexUtil.findFirst(data, "\"description\":\\{\"runs\":\\[\\{\"text\":\"(.+?)\"");
        // A shelf without description text yields null, so parse adds nothing; a title alone is
        // not enough.
        if (!TextUtils.isEmpty(desc)) {
            category.putExtra("description", desc);
            return category;
        }
        return null;
    }

    // Category type follows the first item: 1 song, 2 playlist, 3 album, 4 artist
    private void resolveCategoryType(YTRelateCategory category) {
        // Null or empty items, or an unmatched item type, leave categoryType unchanged.
        if (!CollectionUtils.isEmpty(category.items)) {
            YTMItem.YTMItemType itemType = category.items.get(0).itemType;

            if (itemType == YTMItem.YTMItemType.SONG) {
                category.categoryType = 1;
            }

            if (itemType == YTMItem.YTMItemType.PLAYLIST) {
                category.categoryType = 2;
            }

            if (itemType == YTMItem.YTMItemType.ALBUM) {
                category.categoryType = 3;
            }

            if (itemType == YTMItem.YTMItemType.ARTIST) {
                category.categoryType = 4;
            }
        }
    }

    private YTRelateCategory parseShelfCategory(String data) {
        YTRelateCategory category = new YTRelateCategory();

        category.title = RegexUtil.findFirst(data, "\"musicCarouselShelfBasicHeaderRenderer\":\\{\"title\":\\{\"runs\":\\[\\{\"text\":\"(.+?)\"");
        category.items = parseShelfItems(data);
        resolveCategoryType(category);

        // Album shelves also get the first browseId in the shelf as artistBrowseId and the first
        // thumbnail as artistAvatar, each only when found.
        if (category.categoryType == 3) {
            String artistBrowseId = RegexUtil.findFirst(data, "\"browseId\":\"(.+?)\"");
            if (!TextUtils.isEmpty(artistBrowseId)) {
                category.putExtra("artistBrowseId", artistBrowseId);
            }

            String artwork = RegexUtil.findThumbnail(data, "\"musicThumbnailRenderer\":\\{\"thumbnail\":\\{\"thumbnails\":\\[(.+?)\\]\\}");
            if (!TextUtils.isEmpty(artwork)) {
                category.putExtra("artistAvatar", artwork);
            }
        }
        return category;
    }

    private List parseTwoRowItems(List<String> items) {
        return SongInfoParser.parseTwoRowItems(items);
    }

    /**
     * Returns null when neither renderer appears; parse then drops the shelf.
     */
    private List parseShelfItems(String data) {
        List<String> items = RegexUtil.splitSections(data, "\"musicResponsiveListItemRenderer\":\\{");
        if (!CollectionUtils.isEmpty(items)) {
            return SongInfoParser.parseResponsiveItems(items);
        }

        items = RegexUtil.splitSections(data, "\"musicTwoRowItemRenderer\":\\{");
        if (!CollectionUtils.isEmpty(items)) {
            return parseTwoRowItems(items);
        }
        return null;
    }

    @Override
    public List parse(String data) {
        List<YTRelateCategory> categories = new ArrayList<>();

        List<String> shelfRenders = RegexUtil.splitSections(data, "\"musicCarouselShelfRenderer\":\\{");
        for (String shelfRender : shelfRenders) {
            YTRelateCategory category = parseShelfCategory(shelfRender);
            // parseShelfCategory never returns null, so the item check is what does the filtering.
            if (category != null && !CollectionUtils.isEmpty(category.items)) {
                categories.add(category);
            }
        }

        YTRelateCategory descCategory = parseDescriptionCategory(data);
        if (descCategory != null) {
            categories.add(descCategory);
        }

        if (CollectionUtils.isEmpty(categories)) return null;
        return categories;
    }
}
