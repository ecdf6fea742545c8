package app.youtube.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galvalia.app.youtube.api.model.YTMItem;
import com.galvalia.app.youtube.api.model.YTMSearchTab;
import com.galvalia.app.youtube.api.model.YTPageData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import app.youtube.response.RegexUtil;

/** The rules the music parsers rest on, on pages made here. */
@RunWith(RobolectricTestRunner.class)
public class SearchResponseParserTest {
    private static String chip(String uniqueId, String params) {
        return "{\"chipCloudChipRenderer\":{\"navigationEndpoint\":{\"searchEndpoint\":{\"params\":\"" + params + "\"}},\"uniqueId\":\"" + uniqueId + "\"}}";
    }

    @Test
    public void chipTypeComesFromItsNameElseFromTheParamsMarker() {
        List<YTMSearchTab> tabs = new SearchResponseParser().parse("{\"chips\":[" + chip("Songs", "x") + "," + chip("Chansons", "EgWKAQIQAWoK")
                + "," + chip("Other", "plain") + "]}");

        assertEquals(YTMItem.YTMItemType.TOP, tabs.get(0).searchType);
        assertEquals(YTMItem.YTMItemType.SONG, tabs.get(1).searchType);
        assertEquals(YTMItem.YTMItemType.VIDEO, tabs.get(2).searchType);
        assertEquals(YTMItem.YTMItemType.UNKNOWN, tabs.get(3).searchType);
        // Without chips the answer is not a search page.
        assertNull(new SearchResponseParser().parse("{\"contents\":{}}"));
    }

    @Test
    public void playActionIsReadFromTheButtonsOnly() {
        String card = "{\"title\":{\"runs\":[{\"text\":\"A\"}]},\"menu\":{\"iconType\":\"PLAY_ARROW\",\"playlistId\":\"menuList\"},"
                + "\"buttons\":[{\"icon\":{\"iconType\":\"PLAY_ARROW\"},\"watchEndpoint\":{\"videoId\":\"v1\",\"playlistId\":\"buttonList\",\"params\":\"p\"}}]}";

        YTMItem.YTMItemAction action = SearchResponseParser.playAction(card);
        assertEquals("buttonList", action.getPlaylistId());
        assertEquals("v1", action.getVideoId());
        assertNull(SearchResponseParser.playAction("{\"iconType\":\"PLAY_ARROW\"}"));
    }

    @Test
    public void listPageKeepsValidRowsAndItsContinuation() {
        String row = "{\"musicResponsiveListItemRenderer\":{\"flexColumns\":[{\"musicResponsiveListItemFlexColumnRenderer\":{\"text\":{\"runs\":[{\"text\":\"%s\"}]}}}],"
                + "\"playlistItemData\":{\"videoId\":\"%s\"}}}";
        String noId = "{\"musicResponsiveListItemRenderer\":{\"flexColumns\":[{\"musicResponsiveListItemFlexColumnRenderer\":{\"text\":{\"runs\":[{\"text\":\"No id\"}]}}}]}}";
        String page = "[" + String.format(row, "One", "id1") + "," + noId + "],"
                + "\"continuations\":[{\"nextContinuationData\":{\"continuation\":\"next-token\"}}]";

        YTPageData<YTMItem> data = new YTMListParser(YTMItem.YTMItemType.SONG).parse(page);
        assertEquals(1, data.data.size());
        assertEquals("id1", data.data.get(0).id);
        assertEquals("next-token", data.nextPageInfo.continuation);
        assertNull(new YTMListParser(YTMItem.YTMItemType.SONG).parse("{}"));
    }

    @Test
    public void sectionsEndAtTheirOwnClosingBraceNotOneInsideAString() {
        List<String> sections = RegexUtil.findSections("{\"r\":{\"text\":\"a } b\",\"n\":{\"x\":1}},\"r\":{\"text\":\"c\"}}", "\"r\":\\{");
        assertEquals("{\"text\":\"a } b\",\"n\":{\"x\":1}}", sections.get(0));
        assertEquals("{\"text\":\"c\"}", sections.get(1));
        // Splitting drops the text before the first marker.
        assertEquals(Arrays.asList("\"r\":1,", "\"r\":2"), RegexUtil.splitSections("x\"r\":1,\"r\":2", "\"r\""));
    }
}
