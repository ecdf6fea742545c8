/*
 * Parses a list page of YouTube Music responsive list items into YTMItem objects of the type fixed
 * at construction. The items are wrapped in page data along with the continuation token for the
 * next page. Each item takes artwork, title, info and id from regex matches within its own
 * section, plus extra fields from SongInfoParser. It is kept only if it reports itself valid. A
 * page with no valid items yields null rather than empty page data.
 */
package app.youtube.parse;

import com.galvalia.app.youtube.api.model.YTMItem;
import com.galvalia.app.youtube.api.model.YTPageData;
import com.galvalia.app.youtube.api.request.SongInfoParser;
import com.torlabex.download.engine.util.PatternCache;
import com.google.android.gms.common.util.CollectionUtils;
import com.dalmelia.lib.logger.SLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import app.youtube.response.RegexUtil;
import app.youtube.response.ResponseKeys;
import app.youtube.response.ResponseParser;

public class YTMListParser implements ResponseParser {
    private YTMItem.YTMItemType itemType;

    public YTMListParser(YTMItem.YTMItemType itemType) {
        this.itemType = itemType;
    }

    private static String extractItemId(String data, YTMItem.YTMItemType itemType) {
        String idStr;

        // Unknown, video, song and episode items are identified by videoId; every other type, such
        // as playlist or album, by browseId.
        if (itemType == YTMItem.YTMItemType.UNKNOWN ||
                itemType == YTMItem.YTMItemType.VIDEO ||
                itemType == YTMItem.YTMItemType.SONG ||
                itemType == YTMItem.YTMItemType.EPISODES) {
            idStr = RegexUtil.findFirst(data, ResponseKeys.videoIdPattern());
        } else {
            idStr = RegexUtil.findFirst(data, ResponseKeys.browseIdPattern());
        }
        return idStr;
    }

    private static void fillNextPageInfo(String data, YTPageData ytPageData) {
        try {
            // Only the first continuation in the whole text is taken. If there is none,
            // nextPageInfo stays unset and an error is logged.
            Matcher matcher = PatternCache.getCachedPattern("\"nextContinuationData\":\\{\"continuation\":\"(.+?)\"").matcher(data);
            if (matcher.find()) {
                YTPageData.PageInfo pageInfo = new YTPageData.PageInfo();
                pageInfo.continuation = matcher.group(1);
                ytPageData.nextPageInfo = pageInfo;
                SLogger.d("extract next page info, continuation: " + pageInfo.continuation);
            } else {
                SLogger.e("cannot extract next page info");
            }
        } catch (Exception e) {
            // Failures while reading the token are logged, not thrown, so the parsed items are
            // still returned.
            SLogger.seu(60000L, "fill next page error", e);
        }
    }

    /**
     * Static and public: it takes the item type as an argument instead of reading the field.
     */
    public static List parseListItems(String data, YTMItem.YTMItemType itemType) {
        List<YTMItem> items = new ArrayList<>();
        List<String> itemDatas = RegexUtil.splitSections(data, "\"musicResponsiveListItemRenderer\":\\{");

        for (String itemData : itemDatas) {
            YTMItem item = new YTMItem();
            item.itemType = itemType;
            item.artwork = RegexUtil.findThumbnail(itemData, "\"musicThumbnailRenderer\":\\{\"thumbnail\":\\{\"thumbnails\":\\[(.+?)\\]\\}");
            item.title = RegexUtil.findFirst(itemData, "\"flexColumns\":\\[\\{\"musicResponsiveListItemFlexColumnRenderer\":\\{\"text\":\\{\"runs\":\\[\\{\"text\":\"(.+?)\"");
            item.info = SongInfoParser.extractInfo(itemData, ",\\{\"musicResponsiveListItemFlexColumnRenderer\":\\{(.+?)\\]\\}");
            item.id = extractItemId(itemData, itemType);

            SongInfoParser.fillExtraInfo(item, itemData);

            if (item.isValid()) {
                items.add(item);
            }
        }
        return items;
    }

    @Override
    public YTPageData parse(String data) {
        List<YTMItem> items = parseListItems(data, itemType);
        if (CollectionUtils.isEmpty(items)) return null;

        YTPageData ytPageData = new YTPageData<YTMItem>();
        ytPageData.data = items;
        fillNextPageInfo(data, ytPageData);

        return ytPageData;
    }
}
