/*
 * Extracts video items from each two-row item renderer section of a response. The id, title,
 * subtitle info and thumbnail come from the first match inside that section. Items failing isValid
 * are dropped, and the result may be empty but is never null.
 */
package app.youtube.parse;

import com.galvalia.app.youtube.api.model.YTMItem;
import com.galvalia.app.youtube.api.request.SongInfoParser;

import java.util.ArrayList;
import java.util.List;

import app.youtube.response.RegexUtil;
import app.youtube.response.ResponseParser;

public class YTMVideoParser implements ResponseParser {
    /**
     * Never returns null, and the type is always VIDEO; validity is left to parse.
     */
    private YTMItem parseVideoItem(String data) {
        YTMItem item = new YTMItem();
        item.itemType = YTMItem.YTMItemType.VIDEO;

        item.id = RegexUtil.findFirst(data, "\"videoId\":\"(.+?)\"");
        item.title = RegexUtil.findFirst(data, "\"title\":\\{\"runs\":\\[\\{\"text\":\"(.+?)\"");
        // Info is read from the subtitle up to the first closing bracket and brace.
        item.info = SongInfoParser.extractInfo(data, "\"subtitle\":(.+?)\\]\\}");
        item.artwork = RegexUtil.findThumbnail(data, "\"musicThumbnailRenderer\":\\{\"thumbnail\":\\{\"thumbnails\":\\[(.+?)\\]\\}");

        return item;
    }

    @Override
    public List parse(String data) {
        List<YTMItem> items = new ArrayList<>();
        List<String> itemDatas = RegexUtil.splitSections(data, "\"musicTwoRowItemRenderer\":\\{");

        for (String itemData : itemDatas) {
            YTMItem videoItem = parseVideoItem(itemData);

            if (videoItem != null && videoItem.isValid()) {
                items.add(videoItem);
            }
        }
        return items;
    }
}
