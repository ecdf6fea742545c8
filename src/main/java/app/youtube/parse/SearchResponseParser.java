/*
 * Turns a YouTube Music search response into a list of search tabs, using regex over the raw text.
 * parse first builds a TOP tab from the first card shelf plus the kept list items, then appends
 * one tab per chip, and returns null after logging when no chip tab was found. Each item's type
 * comes from typeFromSection, which reads the window chosen by findFlexColumn. That type then
 * picks the id key in extractId and decides whether parseSongs keeps the item. Only the top card
 * gets shuffle, mix and play actions.
 */
package app.youtube.parse;

import android.text.TextUtils;

import app.youtube.response.RegexUtil;
import app.youtube.response.ResponseParser;

import com.galvalia.app.youtube.api.model.YTMItem;
import com.galvalia.app.youtube.api.model.YTMSearchTab;
import com.galvalia.app.youtube.api.request.SongInfoParser;
import com.torlabex.download.engine.util.PatternCache;
import com.galvalia.app.youtube.api.util.ResponseLogger;
import com.google.android.gms.common.util.CollectionUtils;
import com.dalmelia.lib.logger.SLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class SearchResponseParser implements ResponseParser {
    private static List parseSearchTabs(String data) {
        // A tab is added for every chip even when the chip has no uniqueId; that tab's searchType
        // then stays as YTMSearchTab sets it.
        ArrayList tabs = new ArrayList();
        List chips = RegexUtil.findSections(data, "\"chipCloudChipRenderer\":\\{");
        if (!CollectionUtils.isEmpty(chips)) {
            for (int i = 0; i < chips.size(); i++) {
                String chip = (String) chips.get(i);
                YTMSearchTab ytmSearchTab = new YTMSearchTab();
                ytmSearchTab.searchParams = RegexUtil.findFirst(chip, "\"params\":\"(.+?)\"");
                String tabUniqueId = RegexUtil.findFirst(chip, "\"uniqueId\":\"(.+?)\"");
                // The empty check also keeps a null id out of the string switch, which would throw
                // on null.
                if (!TextUtils.isEmpty(tabUniqueId)) {
                    switch (tabUniqueId) {
                        // Case order does not matter in a switch: any uniqueId not among the
                        // listed labels falls back to the markers in searchParams.
                        default:
                            ytmSearchTab.searchType = typeFromParams(ytmSearchTab.searchParams);
                            break;
                        case "Community playlists":
                            ytmSearchTab.searchType = YTMItem.YTMItemType.PLAYLIST_C;
                            break;
                        case "Podcasts":
                            ytmSearchTab.searchType = YTMItem.YTMItemType.PODCAST;
                            break;
                        case "Artists":
                            ytmSearchTab.searchType = YTMItem.YTMItemType.ARTIST;
                            break;
                        case "Songs":
                            ytmSearchTab.searchType = YTMItem.YTMItemType.SONG;
                            break;
                        case "Featured playlists":
                            ytmSearchTab.searchType = YTMItem.YTMItemType.PLAYLIST;
                            break;
                        case "Videos":
                            ytmSearchTab.searchType = YTMItem.YTMItemType.VIDEO;
                            break;
                        case "Episodes":
                            ytmSearchTab.searchType = YTMItem.YTMItemType.EPISODES;
                            break;
                        case "Albums":
                            ytmSearchTab.searchType = YTMItem.YTMItemType.ALBUM;
                            break;
                    }
                }
                tabs.add(ytmSearchTab);
            }
        }
        return tabs;
    }

    private void fillPlaybackActions(YTMItem ytmItem, String card) {
        try {
            // The narrower playlistItemData pattern runs first, and ids from both patterns go into
            // one list; the loop stops once the list holds more than one id. For example, one hit
            // from the first pattern and three from the second give four ids, with the
            // first-pattern id at index 0.
            String[] patterns = new String[]{"\"playlistItemData\":\\{\"videoId\":\"(.+?)\"", "\"videoId\":\"(.+?)\""};
            List videoIds = new ArrayList();
            for (int i = 0; i < 2; i++) {
                Matcher matcher = PatternCache.getCachedPattern(patterns[i]).matcher(card);
                while (matcher.find()) {
                    videoIds.add(matcher.group(1));
                }
                if (videoIds.size() > 1) break;
            }

            // If no id is found at all, get(0) throws before any action is assigned, and the catch
            // leaves all three actions as they were.
            ytmItem.shuffleAction = shuffleAction(card, (String) videoIds.get(0));
            // second id if present, otherwise the last one found
            ytmItem.radioAction = mixAction(card, (String) videoIds.get(Math.min(1, videoIds.size() - 1)));
            ytmItem.playAction = playAction(card);
        } catch (Exception e) {
        }
    }

    private static String extractId(String section, YTMItem.YTMItemType ytmItemType) {
        // Track-like types, and UNKNOWN, are keyed by videoId; every other type is keyed by
        // browseId.
        if (ytmItemType == YTMItem.YTMItemType.UNKNOWN || ytmItemType == YTMItem.YTMItemType.VIDEO || ytmItemType == YTMItem.YTMItemType.SONG || ytmItemType == YTMItem.YTMItemType.EPISODES) {
            return RegexUtil.findFirst(section, "\"videoId\":\"(.+?)\"");
        }
        return RegexUtil.findFirst(section, "\"browseId\":\"(.+?)\"");
    }

    /**
     * The presence check and the three lookups below all look only after the first "buttons" key.
     */
    public static YTMItem.YTMItemAction playAction(String data) {
        int buttonsIndex = data.indexOf("\"buttons\"");
        if (buttonsIndex == -1) {
            return null;
        }
        String buttons = data.substring(buttonsIndex);
        if (!buttons.contains("\"iconType\":\"PLAY_ARROW\"")) {
            return null;
        }
        // The lazy [\s\S]+? takes the nearest key after the PLAY_ARROW marker, which can belong to
        // a later button if the play button itself lacks that key.
        String playlistId = RegexUtil.findFirst(buttons, "\"iconType\":\"PLAY_ARROW\"[\\s\\S]+?\"playlistId\":\"(.+?)\"");
        String params = RegexUtil.findFirst(buttons, "\"iconType\":\"PLAY_ARROW\"[\\s\\S]+?\"params\":\"(.+?)\"");
        String videoId = RegexUtil.findFirst(buttons, "\"iconType\":\"PLAY_ARROW\"[\\s\\S]+?\"videoId\":\"(.+?)\"");
        return YTMItem.YTMItemAction.buildPlayAction(3, playlistId, params, videoId);
    }

    private static YTMItem.YTMItemAction mixAction(String data, String videoId) {
        int buttonsIndex = data.indexOf("\"buttons\"");
        if (buttonsIndex == -1) {
            return null;
        }
        String buttons = data.substring(buttonsIndex);
        if (!buttons.contains("\"iconType\":\"MIX\"")) {
            return null;
        }
        // The MIX button supplies the playlist and params, while the video id comes from the
        // caller, which passes the second id collected from the card.
        String playlistId = RegexUtil.findFirst(buttons, "\"iconType\":\"MIX\"[\\s\\S]+?\"playlistId\":\"(.+?)\"");
        String params = RegexUtil.findFirst(buttons, "\"iconType\":\"MIX\"[\\s\\S]+?\"params\":\"(.+?)\"");
        return YTMItem.YTMItemAction.buildPlayAction(3, playlistId, params, videoId);
    }

    private static YTMItem.YTMItemAction shuffleAction(String data, String videoId) {
        int buttonsIndex = data.indexOf("\"buttons\"");
        if (buttonsIndex == -1) {
            return null;
        }
        String buttons = data.substring(buttonsIndex);
        if (!buttons.contains("\"iconType\":\"MUSIC_SHUFFLE\"")) {
            return null;
        }
        // This is the same lookup as mixAction, keyed on the MUSIC_SHUFFLE marker and given the
        // first collected id.
        String playlistId = RegexUtil.findFirst(buttons, "\"iconType\":\"MUSIC_SHUFFLE\"[\\s\\S]+?\"playlistId\":\"(.+?)\"");
        String params = RegexUtil.findFirst(buttons, "\"iconType\":\"MUSIC_SHUFFLE\"[\\s\\S]+?\"params\":\"(.+?)\"");
        return YTMItem.YTMItemAction.buildPlayAction(5, playlistId, params, videoId);
    }

    /**
     * Returns about 500 characters from "onTap", falling back to "flexColumnDisplayStyle". For
     * example, a match at 1200 in a 1500-character string gives 1200..1500. If that window holds
     * no videoId or browseId, the flexColumns..menu span is used instead. If nothing is found, section
     * itself is returned, and callers treat that as not found.
     */
    private static String findFlexColumn(String section) {
        String window;
        int start = section.indexOf("\"onTap\"");
        if (start == -1) {
            start = section.indexOf("\"flexColumnDisplayStyle\"");
        }
        if (start != -1) {
            window = section.substring(start, Math.min(start + 500, section.length()));
        } else {
            window = null;
        }
        // && binds tighter than ||, so the fallback runs when the window is null or empty, or when
        // it holds neither key.
        if (TextUtils.isEmpty(window) || !window.contains("\"videoId\"") && !window.contains("\"browseId\"")) {
            window = RegexUtil.findFirst(section, "\"flexColumns\"(.+?)\"menu\"");
        }
        return !TextUtils.isEmpty(window) ? window : section;
    }

    // maps markers inside the encoded search params to a tab type
    private static YTMItem.YTMItemType typeFromParams(String params) {
        if (TextUtils.isEmpty(params)) {
            return YTMItem.YTMItemType.UNKNOWN;
        }
        // Markers are tested in this order and the first one contained wins, so a params string
        // holding both the SONG and VIDEO markers yields SONG.
        if (params.contains("AQII")) {
            return YTMItem.YTMItemType.SONG;
        }
        if (params.contains("AQIQ")) {
            return YTMItem.YTMItemType.VIDEO;
        }
        if (params.contains("AQIY")) {
            return YTMItem.YTMItemType.ALBUM;
        }
        if (params.contains("AQIg")) {
            return YTMItem.YTMItemType.ARTIST;
        }
        if (params.contains("AQJQ")) {
            return YTMItem.YTMItemType.PODCAST;
        }
        if (params.contains("AQJI")) {
            return YTMItem.YTMItemType.EPISODES;
        }
        if (params.contains("AEABah")) {
            return YTMItem.YTMItemType.PLAYLIST_C;
        }
        return params.contains("ADgBah") ? YTMItem.YTMItemType.PLAYLIST : YTMItem.YTMItemType.UNKNOWN;
    }

    private static YTMItem.YTMItemType typeFromSection(String section) {
        String flexColumn = findFlexColumn(section);
        // An UNKNOWN result makes parseSongs drop the item, while parseTopTab still keeps the
        // card.
        if (section.equals(flexColumn)) {
            return YTMItem.YTMItemType.UNKNOWN;
        }
        // The two podcast page markers are checked before everything else, so a column that holds
        // one of them and also a video type marker is PODCAST.
        if (!flexColumn.contains("MUSIC_PAGE_TYPE_NON_MUSIC_AUDIO_ARTIST_PAGE") && !flexColumn.contains("MUSIC_PAGE_TYPE_PODCAST_SHOW_DETAIL_PAGE")) {
            // Within the chain, the first marker present wins, in the order SONG, VIDEO, PLAYLIST,
            // ALBUM, EPISODES, ARTIST; for example, a column holding both MUSIC_VIDEO_TYPE_ATV and
            // MUSIC_PAGE_TYPE_ALBUM is a SONG.
            return flexColumn.contains("MUSIC_VIDEO_TYPE_ATV") ? YTMItem.YTMItemType.SONG : (flexColumn.contains("MUSIC_VIDEO_TYPE_OMV") || flexColumn.contains("MUSIC_VIDEO_TYPE_UGC")) ? YTMItem.YTMItemType.VIDEO : flexColumn.contains("MUSIC_PAGE_TYPE_PLAYLIST") ? YTMItem.YTMItemType.PLAYLIST : flexColumn.contains("MUSIC_PAGE_TYPE_ALBUM") ? YTMItem.YTMItemType.ALBUM : (flexColumn.contains("MUSIC_VIDEO_TYPE_PODCAST_EPISODE") || flexColumn.contains("MUSIC_PAGE_TYPE_NON_MUSIC_AUDIO_TRACK_PAGE")) ? YTMItem.YTMItemType.EPISODES : flexColumn.contains("MUSIC_PAGE_TYPE_ARTIST") ? YTMItem.YTMItemType.ARTIST : YTMItem.YTMItemType.UNKNOWN;
        }
        return YTMItem.YTMItemType.PODCAST;
    }

    private List parseSongs(String data) {
        ArrayList items = new ArrayList();
        int shelfIndex = data.indexOf("\"musicShelfRenderer\"");
        // Text before the first musicShelfRenderer is dropped, so list-item renderers ahead of it
        // are not parsed; a match at index 0 would leave data unchanged either way.
        if (shelfIndex > 0) {
            data = data.substring(shelfIndex);
        }
        for (String section : RegexUtil.findSections(data, "\"musicResponsiveListItemRenderer\":\\{")) {
            YTMItem ytmItem = new YTMItem();
            YTMItem.YTMItemType ytmItemType = typeFromSection(section);
            ytmItem.itemType = ytmItemType;
            // UNKNOWN, PODCAST and EPISODES items are skipped before any field is read, and the
            // rest must still pass isValid.
            if (ytmItemType != YTMItem.YTMItemType.UNKNOWN && ytmItem.itemType != YTMItem.YTMItemType.PODCAST && ytmItem.itemType != YTMItem.YTMItemType.EPISODES) {
                ytmItem.artwork = RegexUtil.findArtwork(section, "\"musicThumbnailRenderer\":\\{\"thumbnail\":\\{\"thumbnails\":\\[(.+?)\\]\\}");
                ytmItem.title = RegexUtil.findFirst(section, "\"flexColumns\":\\[\\{\"musicResponsiveListItemFlexColumnRenderer\":\\{\"text\":\\{\"runs\":\\[\\{\"text\":\"(.+?)\"");
                // The leading comma matches only a flex column that follows another, so the info
                // comes from the columns after the title column.
                ytmItem.info = SongInfoParser.extractInfo(section, ",\\{\"musicResponsiveListItemFlexColumnRenderer\":\\{(.+?)\\]\\}");
                ytmItem.id = extractId(section, ytmItem.itemType);
                SongInfoParser.fillExtraInfo(ytmItem, section);
                if (ytmItem.isValid()) {
                    items.add(ytmItem);
                }
            }
        }
        return items;
    }

    private YTMSearchTab parseTopTab(String data) {
        YTMSearchTab ytmSearchTab = new YTMSearchTab();
        ytmSearchTab.searchType = YTMItem.YTMItemType.TOP;
        ytmSearchTab.content = new ArrayList();
        // Only the first card is used, and the tab is returned even when it ends up with no
        // content, so this method never returns null.
        List<String> cards = RegexUtil.findSections(data, "\"musicCardShelfRenderer\":\\{");
        if (!CollectionUtils.isEmpty(cards)) {
            String card = cards.get(0);
            YTMItem ytmItem = new YTMItem();
            // Unlike list items, the card is kept whatever its type, including UNKNOWN or PODCAST,
            // as long as isValid accepts it.
            YTMItem.YTMItemType cardType = typeFromSection(card);
            ytmItem.itemType = cardType;
            ytmItem.artwork = RegexUtil.findArtwork(card, "\"musicThumbnailRenderer\":\\{\"thumbnail\":\\{\"thumbnails\":\\[(.+?)\\]\\}");
            ytmItem.title = RegexUtil.findFirst(card, "\"title\":\\{\"runs\":\\[\\{\"text\":\"(.+?)\"");
            ytmItem.info = SongInfoParser.extractInfo(card, "\"subtitle\":\\{\"runs\":(.+?)\\]\\}");
            ytmItem.id = extractId(card, cardType);
            SongInfoParser.fillExtraInfo(ytmItem, card);
            // Only the card gets playback actions; items added from parseSongs have none.
            fillPlaybackActions(ytmItem, card);
            if (ytmItem.isValid()) {
                ytmSearchTab.content.add(ytmItem);
            }
        }
        List songs = parseSongs(data);
        if (!CollectionUtils.isEmpty(songs)) {
            ytmSearchTab.content.addAll(songs);
        }
        return ytmSearchTab;
    }

    @Override
    public List parse(String data) {
        ArrayList tabs = new ArrayList();
        YTMSearchTab ytmSearchTab = parseTopTab(data);
        // parseTopTab never returns null, so tabs always starts with the TOP tab, and the size
        // check below passes only when at least one chip tab was found.
        if (ytmSearchTab != null) {
            tabs.add(ytmSearchTab);
        }
        List ytmTabs = parseSearchTabs(data);
        if (!CollectionUtils.isEmpty(ytmTabs)) {
            tabs.addAll(ytmTabs);
        }
        // For example, a response with a card and songs but no chipCloudChipRenderer gives one
        // tab, so the whole result is discarded and null is returned.
        if (tabs.size() < 2) {
            // The logged copy starts at the first "contents" text when that appears after index 0;
            // the full page goes to ResponseLogger.
            int contentsIndex = data.indexOf("contents");

            String response = data;
            if (contentsIndex > 0) {
                response = data.substring(contentsIndex);
            }
            SLogger.seu(60000L, "search music error", "response", response);
            ResponseLogger.log("MSearchTabParse", data);
            tabs = null;
        }
        return tabs;
    }
}
