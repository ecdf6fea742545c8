package com.galvalia.app.youtube.api.request;

import android.text.TextUtils;

import com.galvalia.app.youtube.api.model.SearchResult;
import com.galvalia.app.youtube.api.model.YTChannel;
import com.galvalia.app.youtube.api.model.YTChannelDetail;
import com.galvalia.app.youtube.api.model.YTComment;
import com.galvalia.app.youtube.api.model.YTItem;
import com.galvalia.app.youtube.api.model.YTPageData;
import com.galvalia.app.youtube.api.model.YTPlaylist;
import com.galvalia.app.youtube.api.model.YTPlaylistCategory;
import com.galvalia.app.youtube.api.model.YTReelGroup;
import com.galvalia.app.youtube.api.model.YTSearchFeatureChannel;
import com.galvalia.app.youtube.api.model.YTSearchGroupFilter;
import com.galvalia.app.youtube.api.model.YTSubtitle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import api.ApiUrls;
import app.youtube.response.RegexUtil;
import app.youtube.response.ResponseParser;

/**
 * Requests to the video site's InnerTube API (WEB client), read with the regex helpers the music
 * parsers use. Calls answer the listener on a worker thread, as YTMRequest's do.
 */
public class YTDataHelper {
    /** The video site's address; the system property "yt.host" points it elsewhere. */
    public static String host() {
        return System.getProperty("yt.host", ApiUrls.getYoutubeUrl());
    }

    private static final String TEXT = "(?:\"runs\":\\[\\{\"text\"|\"simpleText\"):\"(.+?)\"";
    private static final String THUMBNAILS = "\"thumbnail\":\\{\"thumbnails\":\\[(.+?)\\]\\}";

    private static <T> void enqueue(String endpoint, JSONObject body, ResponseParser parser, YTReqListener<T> listener) {
        YTMRequest.execute(() -> YTMRequest.ensureApiParams() ? YTMRequest.post(host(), endpoint, YTMRequest.refreshContext(body)) : null, endpoint, parser, listener);
    }

    /** Resolves a channel page's address to its browse request, then browses it. */
    private static <T> void enqueueResolved(String url, ResponseParser parser, YTReqListener<T> listener) {
        YTMRequest.execute(() -> {
            if (!YTMRequest.ensureApiParams()) {
                return null;
            }
            String resolved = YTMRequest.post(host(), "navigation/resolve_url", body("url", url));
            String browseId = RegexUtil.findFirst(resolved, "\"browseId\":\"(.+?)\"");
            String params = RegexUtil.findFirst(resolved, "\"params\":\"(.+?)\"");
            return YTMRequest.post(host(), "browse", body("browseId", browseId, "params", params));
        }, "browse", parser, listener);
    }

    private static JSONObject body(Object... keyValues) {
        return YTMRequest.clientBody("WEB", keyValues);
    }

    private static JSONObject browseBody(String browseId, YTPageData.PageInfo pageInfo) {
        if (pageInfo != null && !TextUtils.isEmpty(pageInfo.continuation)) {
            return body("continuation", pageInfo.continuation);
        }
        if (pageInfo != null && !TextUtils.isEmpty(pageInfo.browseId)) {
            return body("browseId", pageInfo.browseId, "params", pageInfo.params);
        }
        return body("browseId", browseId);
    }

    // ---- parsing ----

    static String text(String section, String key) {
        return RegexUtil.findFirst(section, "\"" + key + "\":\\{" + TEXT);
    }

    static List<YTItem> parseVideos(String text) {
        List<YTItem> items = new ArrayList<>();
        for (String section : RegexUtil.findSections(text, "\"(?:videoRenderer|compactVideoRenderer|gridVideoRenderer|playlistVideoRenderer)\":\\{")) {
            YTItem item = new YTItem();
            item.videoId = RegexUtil.findFirst(section, "^\\{\"videoId\":\"(.+?)\"");
            item.title = text(section, "title");
            item.artwork = RegexUtil.findThumbnail(section, THUMBNAILS);
            item.duration = text(section, "lengthText");
            item.viewCount = text(section, "shortViewCountText");
            if (item.viewCount == null) {
                item.viewCount = text(section, "viewCountText");
            }
            item.publishDate = text(section, "publishedTimeText");
            item.description = text(section, "detailedMetadataSnippets");
            item.isLive = section.contains("BADGE_STYLE_TYPE_LIVE_NOW");
            item.isLiving = item.isLive;
            item.channel = parseOwner(section);
            if (!TextUtils.isEmpty(item.videoId) && !TextUtils.isEmpty(item.title)) {
                items.add(item);
            }
        }
        // a shelf of shorts is one row of the list; the shorts outside a shelf are rows of their own
        for (String shelf : RegexUtil.findSections(text, "\"reelShelfRenderer\":\\{")) {
            YTReelGroup group = new YTReelGroup();
            group.title = text(shelf, "title");
            group.reelAnchorList = new ArrayList<>();
            for (YTItem reel : parseReels(shelf)) {
                group.reelAnchorList.add(reel.convert2ReelAnchor());
            }
            if (!group.reelAnchorList.isEmpty()) {
                items.add(group);
            }
            text = text.replace(shelf, "");
        }
        items.addAll(parseReels(text));
        return items;
    }

    private static List<YTItem> parseReels(String text) {
        List<YTItem> items = new ArrayList<>();
        for (String section : RegexUtil.findSections(text, "\"reelItemRenderer\":\\{")) {
            YTItem item = new YTItem();
            item.videoId = RegexUtil.findFirst(section, "^\\{\"videoId\":\"(.+?)\"");
            item.title = text(section, "headline");
            item.artwork = RegexUtil.findThumbnail(section, THUMBNAILS);
            item.viewCount = text(section, "viewCountText");
            item.isShorts = true;
            if (!TextUtils.isEmpty(item.videoId)) {
                items.add(item);
            }
        }
        return items;
    }

    private static YTChannel parseOwner(String section) {
        String byline = RegexUtil.findFirst(section, "\"(?:longBylineText|ownerText|shortBylineText)\":\\{\"runs\":\\[(.+?)\\]\\}");
        if (byline == null) {
            return null;
        }
        YTChannel channel = new YTChannel();
        channel.title = RegexUtil.findFirst(byline, "\"text\":\"(.+?)\"");
        channel.channelId = RegexUtil.findFirst(byline, "\"browseId\":\"(.+?)\"");
        channel.canonicalBaseUrl = RegexUtil.findFirst(byline, "\"canonicalBaseUrl\":\"(.+?)\"");
        channel.avatar = RegexUtil.findThumbnail(section, "\"channelThumbnail(?:SupportedRenderers)?\":\\{[\\s\\S]*?\"thumbnails\":\\[(.+?)\\]\\}");
        return channel;
    }

    static List<YTPlaylist> parsePlaylists(String text) {
        List<YTPlaylist> playlists = new ArrayList<>();
        for (String section : RegexUtil.findSections(text, "\"(?:playlistRenderer|gridPlaylistRenderer)\":\\{")) {
            YTPlaylist playlist = new YTPlaylist();
            playlist.playlistId = RegexUtil.findFirst(section, "^\\{\"playlistId\":\"(.+?)\"");
            playlist.browseId = "VL" + playlist.playlistId;
            playlist.title = text(section, "title");
            playlist.artwork = RegexUtil.findThumbnail(section, THUMBNAILS);
            playlist.videoCount = text(section, "videoCountText");
            if (playlist.videoCount == null) {
                playlist.videoCount = RegexUtil.findFirst(section, "\"videoCount\":\"(.+?)\"");
            }
            playlist.channelName = text(section, "shortBylineText");
            if (!TextUtils.isEmpty(playlist.playlistId) && !TextUtils.isEmpty(playlist.title)) {
                playlists.add(playlist);
            }
        }
        return playlists;
    }

    public static List<YTChannel> parseChannels(String text) {
        List<YTChannel> channels = new ArrayList<>();
        for (String section : RegexUtil.findSections(text, "\"(?:channelRenderer|gridChannelRenderer)\":\\{")) {
            YTChannel channel = new YTChannel();
            channel.channelId = RegexUtil.findFirst(section, "^\\{\"channelId\":\"(.+?)\"");
            channel.title = text(section, "title");
            channel.avatar = RegexUtil.findThumbnail(section, THUMBNAILS);
            channel.subCount = text(section, "subscriberCountText");
            channel.videoCount = text(section, "videoCountText");
            channel.canonicalBaseUrl = RegexUtil.findFirst(section, "\"canonicalBaseUrl\":\"(.+?)\"");
            channel.hasNewContent = section.contains("\"newContent\"");
            if (!TextUtils.isEmpty(channel.channelId) && !TextUtils.isEmpty(channel.title)) {
                channels.add(channel);
            }
        }
        return channels;
    }

    static YTPageData.PageInfo continuation(String text) {
        String token = RegexUtil.findFirst(text, "\"continuationCommand\":\\{\"token\":\"(.+?)\"");
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        YTPageData.PageInfo pageInfo = new YTPageData.PageInfo();
        pageInfo.continuation = token;
        return pageInfo;
    }

    static <T> YTPageData<T> page(List<T> items, String text) {
        if (items == null || items.isEmpty()) {
            return null;
        }
        YTPageData<T> page = new YTPageData<>();
        page.data = items;
        page.nextPageInfo = continuation(text);
        return page;
    }

    static YTPageData<SearchResult> parseSearch(String text) {
        SearchResult result = new SearchResult();
        result.ytItemList = parseVideos(text);
        result.ytPlaylistList = parsePlaylists(text);
        List<YTChannel> channels = parseChannels(text);
        if (!channels.isEmpty()) {
            result.featureChannel = new YTSearchFeatureChannel();
            result.featureChannel.ytChannel = channels.get(0);
            result.featureChannel.description = channels.get(0).subCount;
        }
        result.searchGroupFilterList = parseFilters(text);
        if (result.ytItemList.isEmpty() && result.ytPlaylistList.isEmpty() && channels.isEmpty()) {
            return null;
        }
        return page(Collections.singletonList(result), text);
    }

    /** The search's filter groups; the sort order's params set its first field (CA…), a filter's its second (Eg…). */
    static List<YTSearchGroupFilter> parseFilters(String text) {
        List<YTSearchGroupFilter> groups = new ArrayList<>();
        for (String section : RegexUtil.findSections(text, "\"searchFilterGroupRenderer\":\\{")) {
            YTSearchGroupFilter group = new YTSearchGroupFilter();
            group.name = text(section, "title");
            group.items = new ArrayList<>();
            for (String filter : RegexUtil.findSections(section, "\"searchFilterRenderer\":\\{")) {
                YTSearchGroupFilter.YTSearchFilterItem item = new YTSearchGroupFilter.YTSearchFilterItem();
                item.name = text(filter, "label");
                item.params = RegexUtil.findFirst(filter, "\"params\":\"(.+?)\"");
                item.isSelected = filter.contains("\"FILTER_STATUS_SELECTED\"");
                item.isDisabled = filter.contains("\"FILTER_STATUS_DISABLED\"");
                group.isSortByItem |= item.params != null && item.params.startsWith("CA");
                group.items.add(item);
            }
            if (!group.items.isEmpty()) {
                groups.add(group);
            }
        }
        return groups;
    }

    static YTChannelDetail parseChannelDetail(YTChannel channel, String text) {
        YTChannelDetail detail = new YTChannelDetail();
        detail.ytChannel = channel;
        List<String> headers = RegexUtil.findSections(text, "\"(?:c4TabbedHeaderRenderer|pageHeaderRenderer)\":\\{");
        String header = headers.isEmpty() ? null : headers.get(0);
        if (header != null) {
            String title = text(header, "title");
            channel.title = TextUtils.isEmpty(title) ? RegexUtil.findFirst(header, "^\\{\"channelId\":\"[^\"]*\",\"title\":\"(.+?)\"") : title;
            channel.avatar = RegexUtil.findThumbnail(header, "\"avatar\":\\{\"thumbnails\":\\[(.+?)\\]\\}");
            channel.header = RegexUtil.findThumbnail(header, "\"banner\":\\{\"thumbnails\":\\[(.+?)\\]\\}");
            channel.subCount = text(header, "subscriberCountText");
            channel.videoCount = text(header, "videosCountText");
            channel.subscribed = header.contains("\"subscribed\":true");
        }
        detail.tabRendererList = new ArrayList<>();
        for (String tab : RegexUtil.findSections(text, "\"tabRenderer\":\\{")) {
            YTChannelDetail.TabRenderer renderer = new YTChannelDetail.TabRenderer();
            renderer.title = RegexUtil.findFirst(tab, "\"title\":\"(.+?)\"");
            renderer.browseId = RegexUtil.findFirst(tab, "\"browseId\":\"(.+?)\"");
            renderer.params = RegexUtil.findFirst(tab, "\"params\":\"(.+?)\"");
            renderer.url = RegexUtil.findFirst(tab, "\"url\":\"(.+?)\"");
            if (renderer.title != null && renderer.getDataType() != YTChannelDetail.CDataType.UNKNOWN) {
                detail.tabRendererList.add(renderer);
            }
        }
        detail.featureCategoryList = parseFeatureCategories(text);
        return detail.tabRendererList.isEmpty() ? null : detail;
    }

    static List<YTChannelDetail.FeatureCategory> parseFeatureCategories(String text) {
        List<YTChannelDetail.FeatureCategory> categories = new ArrayList<>();
        // the channel's featured video, which the featured tab shows above its shelves
        for (String player : RegexUtil.findSections(text, "\"channelVideoPlayerRenderer\":\\{")) {
            YTItem item = new YTItem();
            item.videoId = RegexUtil.findFirst(player, "^\\{\"videoId\":\"(.+?)\"");
            item.title = text(player, "title");
            item.viewCount = text(player, "viewCountText");
            item.publishDate = text(player, "publishedTimeText");
            if (!TextUtils.isEmpty(item.videoId) && !TextUtils.isEmpty(item.title)) {
                YTChannelDetail.FeatureCategory category = new YTChannelDetail.FeatureCategory();
                category.isFeatureVideos = true;
                category.ytItemList = Collections.singletonList(item);
                categories.add(category);
            }
        }
        for (String shelf : RegexUtil.findSections(text, "\"shelfRenderer\":\\{")) {
            YTChannelDetail.FeatureCategory category = new YTChannelDetail.FeatureCategory();
            category.title = text(shelf, "title");
            category.ytItemList = parseVideos(shelf);
            category.ytPlaylistList = parsePlaylists(shelf);
            if (!category.ytItemList.isEmpty() || !category.ytPlaylistList.isEmpty()) {
                categories.add(category);
            }
        }
        return categories;
    }

    static YTChannel.About parseAbout(String text) {
        String about = RegexUtil.findFirst(text, "\"(?:aboutChannelViewModel|channelAboutFullMetadataRenderer)\":(\\{[\\s\\S]+)");
        if (about == null) {
            return null;
        }
        YTChannel.About result = new YTChannel.About();
        result.description = RegexUtil.findFirst(about, "\"description\":\"(.+?)\"");
        result.country = RegexUtil.findFirst(about, "\"country\":\"(.+?)\"");
        result.joinedDate = RegexUtil.findFirst(about, "\"joinedDateText\":\\{\"content\":\"(.+?)\"");
        // the count of "1,234 views": the screen adds the word
        result.viewsCount = RegexUtil.findFirst(about, "\"viewCountText\":\"([^\\s\"]+)");
        result.links = new ArrayList<>();
        for (String link : RegexUtil.findSections(about, "\"channelExternalLinkViewModel\":\\{")) {
            YTChannel.Link item = new YTChannel.Link();
            item.name = RegexUtil.findFirst(link, "\"title\":\\{\"content\":\"(.+?)\"");
            item.url = RegexUtil.findFirst(link, "\"link\":\\{\"content\":\"(.+?)\"");
            item.icon = RegexUtil.findFirst(link, "\"favicon\":[\\s\\S]*?\"url\":\"(.+?)\"");
            result.links.add(item);
        }
        return result;
    }

    static List<YTSubtitle> parseSubtitles(String text) {
        List<YTSubtitle> subtitles = new ArrayList<>();
        String tracks = RegexUtil.findFirst(text, "\"captionTracks\":(\\[[\\s\\S]+)");
        for (String track : RegexUtil.splitSections(tracks, "\\{\"baseUrl\":")) {
            YTSubtitle subtitle = new YTSubtitle();
            subtitle.baseUrl = RegexUtil.findFirst(track, "^\\{\"baseUrl\":\"(.+?)\"");
            subtitle.name = text(track, "name");
            subtitle.languageCode = RegexUtil.findFirst(track, "\"languageCode\":\"(.+?)\"");
            subtitle.isAutoGenerated = track.contains("\"kind\":\"asr\"");
            if (subtitle.baseUrl != null) {
                subtitle.baseUrl = subtitle.baseUrl.replace("\\u0026", "&");
                subtitles.add(subtitle);
            }
        }
        return subtitles;
    }

    // ---- requests ----

    /** The raw answer of one browse request. */
    public static void browse(String browseId, YTReqListener listener) {
        enqueue("browse", body("browseId", browseId), null, listener);
    }

    /** A page of search results: one SearchResult with videos, playlists and the top channel. */
    public static void search(String keyword, String params, YTPageData.PageInfo pageInfo, YTReqListener listener) {
        JSONObject body = pageInfo != null && !TextUtils.isEmpty(pageInfo.continuation)
                ? body("continuation", pageInfo.continuation) : body("query", keyword, "params", params);
        enqueue("search", body, YTDataHelper::parseSearch, listener);
    }

    /** Videos of a search, as YTItems. */
    public static void requestVideos(String keyword, YTPageData.PageInfo pageInfo, YTReqListener listener) {
        JSONObject body = pageInfo != null ? body("continuation", pageInfo.continuation) : body("query", keyword);
        enqueue("search", body, text -> page(parseVideos(text), text), listener);
    }

    /** Music videos of a search: its videos, without its shelf of shorts. */
    public static void searchMusicVideos(String keyword, YTPageData.PageInfo pageInfo, YTReqListener listener) {
        JSONObject body = pageInfo != null ? body("continuation", pageInfo.continuation) : body("query", keyword);
        enqueue("search", body, text -> {
            List<YTItem> videos = parseVideos(text);
            videos.removeIf(item -> item instanceof YTReelGroup);
            return page(videos, text);
        }, listener);
    }

    /** Channels of a search. */
    public static void requestChannels(String keyword, YTPageData.PageInfo pageInfo, YTReqListener listener) {
        JSONObject body = pageInfo != null ? body("continuation", pageInfo.continuation) : body("query", keyword);
        enqueue("search", body, text -> page(parseChannels(text), text), listener);
    }

    /** Videos to play after this one. */
    public static void requestRelatedVideos(YTItem item, YTPageData.PageInfo pageInfo, YTReqListener listener) {
        JSONObject body = pageInfo != null ? body("continuation", pageInfo.continuation) : body("videoId", item.videoId);
        enqueue("next", body, text -> page(parseVideos(text), text), listener);
    }

    /** Videos of this video's mix (its radio playlist), one page at a time. */
    public static void requestMixVideos(String videoId, YTPageData.PageInfo pageInfo, YTReqListener listener) {
        JSONObject body = pageInfo != null && !TextUtils.isEmpty(pageInfo.continuation)
                ? body("continuation", pageInfo.continuation) : body("videoId", videoId, "playlistId", "RD" + videoId);
        enqueue("next", body, text -> page(parseVideos(text), text), listener);
    }

    /**
     * The watch page of item's video: sets item's title and channel from it, and answers the
     * videos to play after it.
     */
    public static void loadVideoDetail(YTItem item, YTPageData.PageInfo pageInfo, YTReqListener listener) {
        JSONObject body = pageInfo != null && !TextUtils.isEmpty(pageInfo.continuation)
                ? body("continuation", pageInfo.continuation) : body("videoId", item.videoId);
        enqueue("next", body, text -> {
            String primary = RegexUtil.findFirst(text, "\"videoPrimaryInfoRenderer\":(\\{[\\s\\S]+)");
            if (primary != null && text(primary, "title") != null) {
                item.title = text(primary, "title");
            }
            String owner = RegexUtil.findFirst(text, "\"videoOwnerRenderer\":(\\{[\\s\\S]+)");
            if (owner != null) {
                YTChannel channel = new YTChannel();
                channel.title = text(owner, "title");
                channel.channelId = RegexUtil.findFirst(owner, "\"browseId\":\"(.+?)\"");
                item.channel = channel;
            }
            return page(parseVideos(text), text);
        }, listener);
    }

    /** The first comments of a video: the watch page's comment section, then its items. */
    public static void requestComments(String videoId, YTReqListener listener) {
        YTMRequest.execute(() -> {
            if (!YTMRequest.ensureApiParams()) {
                return null;
            }
            String page = YTMRequest.post(host(), "next", body("videoId", videoId));
            String token = RegexUtil.findFirst(page, "\"continuationCommand\":\\{\"token\":\"([^\"]+)\"\\}\\}\\}\\}\\],\"sectionIdentifier\":\"comment-item-section\"");
            return token == null ? null : YTMRequest.post(host(), "next", body("continuation", token));
        }, "next", YTDataHelper::parseComments, listener);
    }

    static List<YTComment> parseComments(String text) {
        List<YTComment> comments = new ArrayList<>();
        for (String section : RegexUtil.findSections(text, "\"commentRenderer\":\\{")) {
            YTComment comment = new YTComment();
            comment.author = text(section, "authorText");
            comment.content = text(section, "contentText");
            comment.publishTime = text(section, "publishedTimeText");
            comment.likeCount = text(section, "voteCount");
            comments.add(comment);
        }
        return comments;
    }

    public static void requestSubtitles(String videoId, YTReqListener listener) {
        enqueue("player", body("videoId", videoId), YTDataHelper::parseSubtitles, listener);
    }

    public static void loadTrending(YTPageData.PageInfo pageInfo, YTReqListener listener) {
        enqueue("browse", browseBody("FEtrending", pageInfo), text -> page(parseVideos(text), text), listener);
    }

    public static void getHistory(YTPageData.PageInfo pageInfo, YTReqListener listener) {
        enqueue("browse", browseBody("FEhistory", pageInfo), text -> page(parseVideos(text), text), listener);
    }

    public static void getPlaylistVideos(YTPlaylist playlist, YTPageData.PageInfo pageInfo, YTReqListener listener) {
        enqueue("browse", browseBody(playlist.browseId, pageInfo), text -> page(parseVideos(text), text), listener);
    }

    /** The signed-in user's playlists. */
    public static void requestPlaylists(YTReqListener listener) {
        enqueue("browse", body("browseId", "FElibrary"), text -> {
            List<YTPlaylist> playlists = parsePlaylists(text);
            return playlists.isEmpty() ? null : playlists;
        }, listener);
    }

    public static void deletePlaylist(String playlistId, YTReqListener listener) {
        enqueue("playlist/delete", body("playlistId", playlistId), null, listener);
    }

    /** A channel page: header and tabs. */
    public static void getChannelDetail(YTChannel channel, YTReqListener listener) {
        enqueue("browse", body("browseId", channel.channelId), text -> parseChannelDetail(channel, text), listener);
    }

    public static void getChannelAbout(String canonicalBaseUrl, YTReqListener listener) {
        enqueueResolved(host() + canonicalBaseUrl + "/about", YTDataHelper::parseAbout, listener);
    }

    /** The featured shelves of a channel. */
    public static void getChannelData(String channelId, YTReqListener listener) {
        enqueue("browse", body("browseId", channelId), text -> {
            List<YTChannelDetail.FeatureCategory> categories = parseFeatureCategories(text);
            return categories.isEmpty() ? null : categories;
        }, listener);
    }

    /** The videos (or live) tab of a channel; pageInfo holds the tab's browseId and params. */
    public static void loadChannelList(String canonicalBaseUrl, YTPageData.PageInfo pageInfo, YTReqListener listener) {
        enqueue("browse", browseBody(null, pageInfo), text -> page(parseVideos(text), text), listener);
    }

    public static void loadChannelReels(String canonicalBaseUrl, YTPageData.PageInfo pageInfo, YTReqListener listener) {
        enqueue("browse", browseBody(null, pageInfo), text -> page(parseVideos(text), text), listener);
    }

    /** The playlists tab of a channel, one category per shelf. */
    public static void loadChannelPlaylists(String canonicalBaseUrl, YTPageData.PageInfo pageInfo, YTReqListener listener) {
        enqueue("browse", browseBody(null, pageInfo), text -> {
            YTPlaylistCategory category = new YTPlaylistCategory();
            category.playlistList = parsePlaylists(text);
            return category.playlistList.isEmpty() ? null : Collections.singletonList(category);
        }, listener);
    }

    /** The channels tab of a channel. */
    public static void requestChannelTab(String canonicalBaseUrl, YTReqListener listener) {
        enqueueResolved(host() + canonicalBaseUrl + "/channels", text -> {
            List<YTChannel> channels = parseChannels(text);
            return channels.isEmpty() ? null : channels;
        }, listener);
    }
}
