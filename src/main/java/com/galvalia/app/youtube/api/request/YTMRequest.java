package com.galvalia.app.youtube.api.request;

import android.text.TextUtils;
import android.webkit.CookieManager;

import com.galvalia.app.youtube.api.model.YTMApiParams;
import com.galvalia.app.youtube.api.model.YTMArtist;
import com.galvalia.app.youtube.api.model.YTMItem;
import com.galvalia.app.youtube.api.model.YTMPItem;
import com.galvalia.app.youtube.api.model.YTMCategoryDataGroup;
import com.galvalia.app.youtube.api.model.YTMPlaylist;
import com.galvalia.app.youtube.api.model.YTMPodcast;
import com.galvalia.app.youtube.api.model.YTMPodcastChannel;
import com.galvalia.app.youtube.api.model.YTMPodcastDataGroup;
import com.galvalia.app.youtube.api.model.YTMSearchTab;
import com.galvalia.app.youtube.api.model.YTMSongItem;
import com.galvalia.app.youtube.api.model.YTMoreAction;
import com.galvalia.app.youtube.api.model.YTPageData;
import com.galvalia.app.youtube.api.model.YTRelateCategory;
import com.galvalia.app.youtube.api.util.YTStoreHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.youtube.parse.ApiParamsResponseParser;
import app.youtube.parse.SearchResponseParser;
import app.youtube.parse.SongResponseParser;
import app.youtube.parse.YTMCategoryParser;
import app.youtube.parse.YTMListParser;
import app.youtube.parse.YTMSearchSuggestParser;
import app.youtube.response.RegexUtil;
import app.youtube.response.ResponseParser;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Requests to the music site's InnerTube API (WEB_REMIX client). Each call runs on a worker
 * thread and answers the listener there, with the parsed model or onError(endpoint, code, message).
 */
public class YTMRequest {
    /** The music site's address; the system property "ytm.host" points it elsewhere. */
    public static String host() {
        return System.getProperty("ytm.host", "https://music.youtube.com");
    }

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final OkHttpClient sClient = new OkHttpClient();
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    /**
     * Reads the API key and client version from the home page before the first call, and again
     * once the user has signed in or out since (the identity token goes with the session).
     */
    static synchronized boolean ensureApiParams() throws IOException {
        if (YTMApiParams.get().isAvailable() && TextUtils.isEmpty(YTMApiParams.get().idToken) != YTStoreHelper.isLoggedIn()) {
            return true;
        }
        Request.Builder request = new Request.Builder().url(host() + "/");
        // a signed-in session's cookies: the page then names the identity token (ID_TOKEN) that post sends
        String cookie = YTStoreHelper.isLoggedIn() ? CookieManager.getInstance().getCookie(host()) : null;
        if (!TextUtils.isEmpty(cookie)) {
            request.header("Cookie", cookie);
        }
        try (Response response = sClient.newCall(request.build()).execute()) {
            return new ApiParamsResponseParser().parse(response.body().string()) != null;
        }
    }

    /** A request body for the named client, with the given key/value pairs (null values left out). */
    static JSONObject clientBody(String clientName, Object... keyValues) {
        YTMApiParams params = YTMApiParams.get();
        try {
            JSONObject client = new JSONObject()
                    .put("clientName", clientName)
                    .put("clientVersion", params.clientVersion)
                    .put("hl", "en");
            if (!TextUtils.isEmpty(params.visitorData)) {
                client.put("visitorData", params.visitorData);
            }
            JSONObject body = new JSONObject().put("context", new JSONObject().put("client", client));
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                if (keyValues[i + 1] != null) {
                    body.put((String) keyValues[i], keyValues[i + 1]);
                }
            }
            return body;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject body(Object... keyValues) {
        return clientBody("WEB_REMIX", keyValues);
    }

    static String post(String host, String endpoint, JSONObject body) throws IOException {
        String url = host + "/youtubei/v1/" + endpoint + "?key=" + YTMApiParams.get().innertubeApiKey;
        Request.Builder builder = new Request.Builder().url(url).post(RequestBody.create(body.toString(), JSON));
        if (!TextUtils.isEmpty(YTMApiParams.get().idToken)) {
            builder.header("X-Youtube-Identity-Token", YTMApiParams.get().idToken);
        }
        String cookie = YTStoreHelper.isLoggedIn() ? CookieManager.getInstance().getCookie(host) : null;
        if (!TextUtils.isEmpty(cookie)) {
            builder.header("Cookie", cookie);
        }
        try (Response response = sClient.newCall(builder.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new HttpError(response.code(), response.message());
            }
            return response.body().string();
        }
    }

    static class HttpError extends IOException {
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Runs one call: the page text goes through the parser, and a null result is an error. */
    static <T> void enqueue(String endpoint, JSONObject body, ResponseParser parser, YTReqListener<T> listener) {
        execute(() -> ensureApiParams() ? post(host(), endpoint, refreshContext(body)) : null, endpoint, parser, listener);
    }

    /** Puts the current client version and visitor data into a body's client context. */
    static JSONObject refreshContext(JSONObject body) {
        YTMApiParams params = YTMApiParams.get();
        try {
            JSONObject client = body.getJSONObject("context").getJSONObject("client");
            client.put("clientVersion", params.clientVersion);
            if (TextUtils.isEmpty(params.visitorData)) {
                client.remove("visitorData");
            } else {
                client.put("visitorData", params.visitorData);
            }
            return body;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    interface Fetch {
        String fetch() throws IOException;
    }

    @SuppressWarnings("unchecked")
    static <T> void execute(Fetch fetch, String endpoint, ResponseParser parser, YTReqListener<T> listener) {
        sExecutor.execute(() -> {
            Object result;
            try {
                String text = fetch.fetch();
                if (text == null) {
                    fail(listener, endpoint, -2, "no api params");
                    return;
                }
                result = parser == null ? text : parser.parse(text);
            } catch (HttpError e) {
                fail(listener, endpoint, e.code, e.getMessage());
                return;
            } catch (Exception e) {
                fail(listener, endpoint, -1, String.valueOf(e.getMessage()));
                return;
            }
            if (listener == null) {
                return;
            }
            if (result == null) {
                listener.onError(endpoint, -1, "empty content");
            } else {
                listener.onSuccess((T) result);
            }
        });
    }

    private static void fail(YTReqListener<?> listener, String endpoint, int code, String message) {
        if (listener != null) {
            listener.onError(endpoint, code, message);
        }
    }

    private static JSONObject pageBody(YTPageData.PageInfo pageInfo) {
        if (pageInfo != null && !TextUtils.isEmpty(pageInfo.continuation)) {
            return body("continuation", pageInfo.continuation);
        }
        return body("browseId", pageInfo == null ? null : pageInfo.browseId, "params", pageInfo == null ? null : pageInfo.params);
    }

    // ---- search ----

    public static void searchSuggestions(String keyword, YTReqListener listener) {
        enqueue("music/get_search_suggestions", body("input", keyword), new YTMSearchSuggestParser(), listener);
    }

    /** The top tab with its rows, then one tab per chip of the answer. */
    public static void getSearchTabs(String keyword, YTReqListener listener) {
        enqueue("search", body("query", keyword), new SearchResponseParser(), listener);
    }

    /** The first page of one tab. */
    public static void searchByTab(YTMItem.YTMItemType type, String keyword, String params, YTReqListener listener) {
        enqueue("search", body("query", keyword, "params", params), tabParser(type), listener);
    }

    public static void searchMore(YTMItem.YTMItemType type, YTPageData.PageInfo pageInfo, YTReqListener listener) {
        enqueue("search", pageBody(pageInfo), tabParser(type), listener);
    }

    /** A tab's rows; a shelf that the site answers without rows is an empty page, not an error. */
    private static ResponseParser tabParser(YTMItem.YTMItemType type) {
        return text -> {
            Object page = new YTMListParser(type).parse(text);
            if (page == null && text.contains("\"musicShelfRenderer\"")) {
                YTPageData<YTMItem> empty = new YTPageData<>();
                empty.data = new ArrayList<>();
                return empty;
            }
            return page;
        };
    }

    // ---- songs ----

    /** The watch-next answer of a song: details, tab browse ids, mix and like params. */
    public static void fetchSongItem(String videoId, YTReqListener listener) {
        enqueue("next", body("videoId", videoId), new SongResponseParser(videoId), listener);
    }

    /** The watch-next answer of a song asked inside its radio playlist, when radio is set. */
    public static void requestSongMixInfo(String videoId, YTReqListener listener, boolean radio) {
        enqueue("next", body("videoId", videoId, "playlistId", radio ? "RDAMVM" + videoId : null), new SongResponseParser(videoId), listener);
    }

    /** The details (as fetchSongItem) of the first song that a search for keyword finds. */
    public static void searchSong(String keyword, YTReqListener listener) {
        getSearchTabs(keyword, new YTReqListener<List<YTMSearchTab>>() {
            @Override
            public void onSuccess(List<YTMSearchTab> tabs) {
                for (YTMSearchTab tab : tabs) {
                    if (tab.searchType == YTMItem.YTMItemType.SONG) {
                        searchByTab(YTMItem.YTMItemType.SONG, keyword, tab.searchParams, new YTReqListener<YTPageData<YTMItem>>() {
                            @Override
                            public void onSuccess(YTPageData<YTMItem> page) {
                                if (page.data == null || page.data.isEmpty()) {
                                    fail(listener, "search", -1, "no song found");
                                } else {
                                    fetchSongItem(page.data.get(0).id, listener);
                                }
                            }

                            @Override
                            public void onError(String path, int code, String message) {
                                fail(listener, path, code, message);
                            }
                        });
                        return;
                    }
                }
                fail(listener, "search", -1, "no song tab");
            }

            @Override
            public void onError(String path, int code, String message) {
                fail(listener, path, code, message);
            }
        });
    }

    /** The songs of a song's radio (its automix playlist), one page at a time. */
    public static void requestMixSongs(String videoId, YTPageData.PageInfo pageInfo, YTReqListener listener) {
        JSONObject body = pageInfo != null && !TextUtils.isEmpty(pageInfo.continuation)
                ? body("continuation", pageInfo.continuation)
                : body("videoId", videoId, "playlistId", pageInfo == null ? null : pageInfo.browseId, "params", pageInfo == null ? null : pageInfo.params);
        enqueue("next", body, YTMRequest::parseMixPage, listener);
    }

    /** A mix page as the mix loaders read it: song items (YTMSongItem). */
    private static YTPageData<YTMSongItem> parseMixPage(String text) {
        List<YTMSongItem> items = new ArrayList<>();
        for (String renderer : RegexUtil.findSections(text, "\"playlistPanelVideoRenderer\":\\{")) {
            YTMItem item = new YTMItem();
            item.itemType = YTMItem.YTMItemType.SONG;
            item.id = RegexUtil.findFirst(renderer, "\"videoId\":\"(.+?)\"");
            item.title = RegexUtil.findFirst(renderer, "\"title\":\\{\"runs\":\\[\\{\"text\":\"(.+?)\"");
            item.info = SongInfoParser.extractInfo(renderer, "\"longBylineText\":\\{\"runs\":(.+?)\\]\\}");
            item.artwork = RegexUtil.findThumbnail(renderer, "\"thumbnail\":\\{\"thumbnails\":\\[(.+?)\\]\\}");
            SongInfoParser.fillExtraInfo(item, renderer);
            if (item.isValid()) {
                YTMSongItem song = new YTMSongItem();
                song.ytVideoId = item.id;
                song.trackName = item.title;
                song.artistName = item.artistName;
                song.artistBrowseId = item.artistBrowseId;
                song.artwork = item.artwork;
                song.mediaType = 2;
                items.add(song);
            }
        }
        if (items.isEmpty()) {
            return null;
        }
        YTPageData<YTMSongItem> page = new YTPageData<>();
        page.data = items;
        String continuation = RegexUtil.findFirst(text, "\"nextRadioContinuationData\":\\{\"continuation\":\"(.+?)\"");
        if (!TextUtils.isEmpty(continuation)) {
            page.nextPageInfo = new YTPageData.PageInfo();
            page.nextPageInfo.continuation = continuation;
        }
        return page;
    }

    /** A song's related tab: one category per shelf, then the description. */
    public static void fetchRelated(String browseId, YTReqListener listener) {
        enqueue("browse", body("browseId", browseId), new YTMCategoryParser(), listener);
    }

    /** The lyrics text of a song's lyrics tab. */
    public static void requestLyrics(String browseId, YTReqListener listener) {
        enqueue("browse", body("browseId", browseId), text -> {
            String lyrics = RegexUtil.findFirst(text, "\"description\":\\{\"runs\":\\[\\{\"text\":\"(.+?)\"\\}");
            return lyrics == null ? null : lyrics.replace("\\n", "\n");
        }, listener);
    }

    // ---- playlists and see-all pages ----

    /** The music site's new music videos, as video cards. */
    public static void fetchNewMusicVideos(YTReqListener listener) {
        enqueue("browse", body("browseId", "FEmusic_new_releases_videos"), text -> {
            List<YTMItem> items = SongInfoParser.parseTwoRowItems(RegexUtil.splitSections(text, "\"musicTwoRowItemRenderer\":\\{"));
            return items.isEmpty() ? null : items;
        }, listener);
    }

    /** An album or playlist page's header: its name, subtitle line and artwork. */
    public static void fetchPlaylist(String browseId, YTReqListener listener) {
        enqueue("browse", body("browseId", browseId), text -> {
            String name = RegexUtil.findFirst(text, "\"(?:musicResponsiveHeaderRenderer|musicDetailHeaderRenderer)\":\\{\"title\":\\{\"runs\":\\[\\{\"text\":\"(.+?)\"");
            if (TextUtils.isEmpty(name)) {
                return null;
            }
            YTMPlaylist playlist = new YTMPlaylist();
            playlist.browseId = browseId;
            playlist.name = name;
            playlist.title = RegexUtil.findFirst(text, "\"subtitle\":\\{\"runs\":\\[\\{\"text\":\"(.+?)\"");
            playlist.artwork = RegexUtil.findArtwork(text, "\"musicThumbnailRenderer\":\\{\"thumbnail\":\\{\"thumbnails\":\\[(.+?)\\]\\}");
            return playlist;
        }, listener);
    }

    /** The user's library playlists, as playlist cards; an empty library answers an empty list. */
    public static void requestPlaylists(YTReqListener listener) {
        enqueue("browse", body("browseId", "FEmusic_liked_playlists"), text -> {
            List<YTMPlaylist> playlists = new ArrayList<>();
            for (YTMItem item : SongInfoParser.parseTwoRowItems(RegexUtil.splitSections(text, "\"musicTwoRowItemRenderer\":\\{"))) {
                if (item.itemType == YTMItem.YTMItemType.PLAYLIST) {
                    YTMPlaylist playlist = new YTMPlaylist();
                    playlist.browseId = item.id;
                    playlist.name = item.title;
                    playlist.title = item.title;
                    playlist.subtitle = item.info;
                    playlist.artwork = item.artwork;
                    playlists.add(playlist);
                }
            }
            return playlists;
        }, listener);
    }

    public static void getPlaylistSongs(YTMPlaylist playlist, YTPageData.PageInfo pageInfo, YTReqListener listener) {
        JSONObject body = pageInfo != null && !TextUtils.isEmpty(pageInfo.continuation)
                ? body("continuation", pageInfo.continuation) : body("browseId", playlist.browseId);
        enqueue("browse", body, new YTMListParser(YTMItem.YTMItemType.SONG), listener);
    }

    /** A "see all" page of list rows (songs, videos). */
    public static void loadMoreSongs(YTMItem.YTMItemType type, YTPageData.PageInfo pageInfo, YTReqListener listener) {
        enqueue("browse", pageBody(pageInfo), new YTMListParser(type), listener);
    }

    /** A "see all" page of cards (albums, playlists, artists). */
    public static void loadMorePlaylists(YTMItem.YTMItemType type, YTPageData.PageInfo pageInfo, YTReqListener listener) {
        enqueue("browse", pageBody(pageInfo), text -> {
            List<YTMItem> items = SongInfoParser.parseTwoRowItems(RegexUtil.splitSections(text, "\"musicTwoRowItemRenderer\":\\{"));
            if (items.isEmpty()) {
                return null;
            }
            YTPageData<YTMItem> page = new YTPageData<>();
            page.data = items;
            return page;
        }, listener);
    }

    // ---- artists ----

    /** A mood or genre page: one group per shelf that yields items, with its "see all" action. */
    public static void fetchCategory(String browseId, String params, YTReqListener listener) {
        enqueue("browse", body("browseId", browseId, "params", params), text -> {
            List<YTMCategoryDataGroup> groups = new ArrayList<>();
            YTMCategoryParser categoryParser = new YTMCategoryParser();
            for (String shelf : RegexUtil.splitSections(text, "\"musicCarouselShelfRenderer\":\\{")) {
                List<YTRelateCategory> categories = categoryParser.parse(shelf);
                if (categories == null || categories.get(0).categoryType == 5) {
                    continue;
                }
                YTMCategoryDataGroup group = new YTMCategoryDataGroup();
                group.title = categories.get(0).title;
                group.items = categories.get(0).items;
                group.itemType = group.items.get(0).itemType;
                String moreBrowseId = RegexUtil.findFirst(shelf, "\"moreContentButton\":\\{[\\s\\S]*?\"browseId\":\"(.+?)\"");
                if (!TextUtils.isEmpty(moreBrowseId)) {
                    group.moreAction = new YTMoreAction();
                    group.moreAction.browseId = moreBrowseId;
                    group.moreAction.params = RegexUtil.findFirst(shelf, "\"moreContentButton\":\\{[\\s\\S]*?\"params\":\"(.+?)\"");
                }
                groups.add(group);
            }
            return groups.isEmpty() ? null : groups;
        }, listener);
    }

    /** An artist page: its header and its shelves as categories with their "see all" actions. */
    public static void fetchArtist(String browseId, YTReqListener listener) {
        enqueue("browse", body("browseId", browseId), text -> parseArtist(browseId, text), listener);
    }

    static YTMArtist parseArtist(String browseId, String text) {
        YTMArtist artist = new YTMArtist();
        artist.browseId = browseId;
        artist.name = RegexUtil.findFirst(text, "\"musicImmersiveHeaderRenderer\":\\{\"title\":\\{\"runs\":\\[\\{\"text\":\"(.+?)\"");
        if (TextUtils.isEmpty(artist.name)) {
            return null;
        }
        artist.avatar = RegexUtil.findArtwork(text, "\"musicThumbnailRenderer\":\\{\"thumbnail\":\\{\"thumbnails\":\\[(.+?)\\]\\}");
        artist.subscribeCount = RegexUtil.findFirst(text, "\"subscriberCountText\":\\{\"runs\":\\[\\{\"text\":\"(.+?)\"");
        artist.shuffleAction = app.youtube.parse.SearchResponseParser.playAction(text);
        artist.categoryList = new ArrayList<>();
        // One category per shelf that yields items, with the shelf's "see all" button if it has one.
        YTMCategoryParser categoryParser = new YTMCategoryParser();
        for (String shelf : RegexUtil.splitSections(text, "\"musicCarouselShelfRenderer\":\\{")) {
            List<YTRelateCategory> categories = categoryParser.parse(shelf);
            if (categories == null || categories.get(0).categoryType == 5) {
                continue;
            }
            YTRelateCategory category = categories.get(0);
            YTMArtist.ACategory artistCategory = new YTMArtist.ACategory();
            artistCategory.title = category.title;
            artistCategory.itemList = category.items;
            artistCategory.itemType = category.items.get(0).itemType;
            String moreBrowseId = RegexUtil.findFirst(shelf, "\"moreContentButton\":\\{[\\s\\S]*?\"browseId\":\"(.+?)\"");
            if (!TextUtils.isEmpty(moreBrowseId)) {
                artistCategory.moreAction = new YTMoreAction();
                artistCategory.moreAction.browseId = moreBrowseId;
                artistCategory.moreAction.params = RegexUtil.findFirst(shelf, "\"moreContentButton\":\\{[\\s\\S]*?\"params\":\"(.+?)\"");
            }
            artist.categoryList.add(artistCategory);
        }
        artist.description = RegexUtil.findFirst(text, "\"musicDescriptionShelfRenderer\"[\\s\\S]*?\"description\":\\{\"runs\":\\[\\{\"text\":\"(.+?)\"");
        return artist;
    }

    /** The raw answer of one browse request. */
    public static void browse(String browseId, YTReqListener listener) {
        enqueue("browse", body("browseId", browseId), null, listener);
    }

    // ---- podcasts ----

    /** Episode rows: title, video id, the show they belong to. */
    static List<YTMPItem> parseEpisodes(String text) {
        List<YTMPItem> items = new ArrayList<>();
        for (String row : RegexUtil.splitSections(text, "\"musicResponsiveListItemRenderer\":\\{")) {
            if (!row.contains("MUSIC_VIDEO_TYPE_PODCAST_EPISODE")) {
                continue;
            }
            YTMPItem item = new YTMPItem();
            item.ytVideoId = RegexUtil.findFirst(row, "\"videoId\":\"(.+?)\"");
            item.title = RegexUtil.findFirst(row, "\"flexColumns\":\\[\\{\"musicResponsiveListItemFlexColumnRenderer\":\\{\"text\":\\{\"runs\":\\[\\{\"text\":\"(.+?)\"");
            item.info = SongInfoParser.extractInfo(row, ",\\{\"musicResponsiveListItemFlexColumnRenderer\":\\{(.+?)\\]\\}");
            item.artwork = RegexUtil.findThumbnail(row, "\"musicThumbnailRenderer\":\\{\"thumbnail\":\\{\"thumbnails\":\\[(.+?)\\]\\}");
            item.description = RegexUtil.findFirst(row, "\"description\":\\{\"runs\":\\[\\{\"text\":\"(.+?)\"");
            String show = RegexUtil.findFirst(row, "\\{\"text\":\"([^\"]+)\",\"navigationEndpoint\":\\{\"browseEndpoint\":\\{\"browseId\":\"[^\"]+\",\"browseEndpointContextSupportedConfigs\":\\{\"browseEndpointContextMusicConfig\":\\{\"pageType\":\"MUSIC_PAGE_TYPE_PODCAST_SHOW_DETAIL_PAGE");
            if (show != null) {
                item.ytmPodcastChannel = new YTMPodcastChannel();
                item.ytmPodcastChannel.title = show;
                item.ytmPodcastChannel.browseId = RegexUtil.findFirst(row, "\"browseId\":\"([^\"]+)\",\"browseEndpointContextSupportedConfigs\":\\{\"browseEndpointContextMusicConfig\":\\{\"pageType\":\"MUSIC_PAGE_TYPE_PODCAST_SHOW_DETAIL_PAGE");
            }
            if (!TextUtils.isEmpty(item.ytVideoId) && !TextUtils.isEmpty(item.title)) {
                items.add(item);
            }
        }
        return items;
    }

    /** Show cards. */
    public static List<YTMPodcastChannel> parseShows(String text) {
        List<YTMPodcastChannel> shows = new ArrayList<>();
        for (String card : RegexUtil.splitSections(text, "\"musicTwoRowItemRenderer\":\\{")) {
            if (!card.contains("MUSIC_PAGE_TYPE_PODCAST_SHOW_DETAIL_PAGE")) {
                continue;
            }
            YTMPodcastChannel show = new YTMPodcastChannel();
            show.title = RegexUtil.findFirst(card, "\"title\":\\{\"runs\":\\[\\{\"text\":\"(.+?)\"");
            show.browseId = RegexUtil.findFirst(card, "\"browseId\":\"(.+?)\"");
            show.artwork = RegexUtil.findThumbnail(card, "\"musicThumbnailRenderer\":\\{\"thumbnail\":\\{\"thumbnails\":\\[(.+?)\\]\\}");
            show.description = SongInfoParser.extractInfo(card, "\"subtitle\":\\{\"runs\":(.+?)\\]\\}");
            if (!TextUtils.isEmpty(show.browseId) && !TextUtils.isEmpty(show.title)) {
                shows.add(show);
            }
        }
        return shows;
    }

    /** One group per carousel shelf: its episodes, else its shows. */
    static List<YTMPodcastDataGroup> parseGroups(String text) {
        List<YTMPodcastDataGroup> groups = new ArrayList<>();
        for (String shelf : RegexUtil.splitSections(text, "\"musicCarouselShelfRenderer\":\\{")) {
            YTMPodcastDataGroup group = new YTMPodcastDataGroup();
            group.groupName = RegexUtil.findFirst(shelf, "\"musicCarouselShelfBasicHeaderRenderer\":\\{\"title\":\\{\"runs\":\\[\\{\"text\":\"(.+?)\"");
            List episodes = parseEpisodes(shelf);
            group.podcastType = episodes.isEmpty() ? YTMPodcastDataGroup.PodcastType.CHANNEL : YTMPodcastDataGroup.PodcastType.ITEM;
            group.items = episodes.isEmpty() ? parseShows(shelf) : episodes;
            String moreBrowseId = RegexUtil.findFirst(shelf, "\"moreContentButton\":\\{[\\s\\S]*?\"browseId\":\"(.+?)\"");
            if (moreBrowseId != null) {
                group.moreAction = new YTMoreAction();
                group.moreAction.browseId = moreBrowseId;
                group.moreAction.params = RegexUtil.findFirst(shelf, "\"moreContentButton\":\\{[\\s\\S]*?\"params\":\"(.+?)\"");
            }
            if (!group.items.isEmpty()) {
                groups.add(group);
            }
        }
        return groups;
    }

    private static <T> List<T> orNull(List<T> list) {
        return list.isEmpty() ? null : list;
    }

    /** The shows of the podcasts home. */
    public static void fetchPodcastList(YTReqListener listener) {
        enqueue("browse", body("browseId", "FEmusic_podcasts"), text -> orNull(parseShows(text)), listener);
    }

    /** A show page: its name and artwork, and its shelves. */
    public static void fetchPodcastDetail(YTMPodcast podcast, YTReqListener listener) {
        enqueue("browse", body("browseId", podcast.browseId), text -> {
            List<YTMPodcastDataGroup> groups = parseGroups(text);
            if (groups.isEmpty()) {
                return null;
            }
            YTMPodcast result = new YTMPodcast();
            result.browseId = podcast.browseId;
            result.name = RegexUtil.findFirst(text, "\"(?:musicResponsiveHeaderRenderer|musicDetailHeaderRenderer)\":\\{\"title\":\\{\"runs\":\\[\\{\"text\":\"(.+?)\"");
            result.artwork = RegexUtil.findArtwork(text, "\"musicThumbnailRenderer\":\\{\"thumbnail\":\\{\"thumbnails\":\\[(.+?)\\]\\}");
            result.isSubscribed = text.contains("\"subscribed\":true");
            result.dataGroups = groups;
            return result;
        }, listener);
    }

    public static void fetchPodcastGroups(String browseId, YTReqListener listener) {
        enqueue("browse", body("browseId", browseId), text -> orNull(parseGroups(text)), listener);
    }

    /** An episode page. */
    public static void fetchPodcastItem(String browseId, YTReqListener listener) {
        enqueue("browse", body("browseId", browseId), text -> {
            List<YTMPItem> items = parseEpisodes(text);
            return items.isEmpty() ? null : items.get(0);
        }, listener);
    }

    /** The episodes of a show, a page at a time. */
    public static void getChannelItems(YTMPodcastChannel channel, YTPageData.PageInfo pageInfo, YTReqListener listener) {
        JSONObject body = pageInfo != null && !TextUtils.isEmpty(pageInfo.continuation)
                ? body("continuation", pageInfo.continuation) : body("browseId", channel.browseId);
        enqueue("browse", body, text -> {
            List<YTMPItem> items = parseEpisodes(text);
            if (items.isEmpty()) {
                return null;
            }
            YTPageData<YTMPItem> page = new YTPageData<>();
            page.data = items;
            String continuation = RegexUtil.findFirst(text, "\"nextContinuationData\":\\{\"continuation\":\"(.+?)\"");
            if (continuation != null) {
                page.nextPageInfo = new YTPageData.PageInfo();
                page.nextPageInfo.continuation = continuation;
            }
            return page;
        }, listener);
    }

    /** The shows behind a group's "see all". */
    public static void getChannelGroupItems(String browseId, YTReqListener listener) {
        enqueue("browse", body("browseId", browseId), text -> orNull(parseShows(text)), listener);
    }

    public static void getPodcastChannels(String browseId, String params, YTReqListener listener) {
        enqueue("browse", body("browseId", browseId, "params", params), text -> orNull(parseShows(text)), listener);
    }

    /** The episodes behind a group's "see all". */
    public static void fetchMoreItems(String browseId, String params, YTReqListener listener) {
        enqueue("browse", body("browseId", browseId, "params", params), text -> orNull(parseEpisodes(text)), listener);
    }

    /** Subscribes to a show. */
    public static void requestPodcast(YTMPodcast podcast, YTReqListener listener) {
        enqueue("like/like", body("target", target("playlistId", podcast.browseId)), null, listener);
    }

    /** Ends the subscription to a show. */
    public static void updatePodcast(YTMPodcast podcast, String params, YTReqListener listener) {
        enqueue("like/removelike", body("target", target("playlistId", podcast.browseId), "params", params), null, listener);
    }

    // ---- account actions: answered with the raw text, or an error ----

    public static void like(String videoId, String params, YTReqListener listener) {
        enqueue("like/like", body("target", target("videoId", videoId), "params", params), null, listener);
    }

    public static void dislike(String videoId, String params, YTReqListener listener) {
        enqueue("like/dislike", body("target", target("videoId", videoId), "params", params), null, listener);
    }

    public static void removeLike(String videoId, String params, YTReqListener listener) {
        enqueue("like/removelike", body("target", target("videoId", videoId), "params", params), null, listener);
    }

    public static void savePlaylist(String playlistId, YTReqListener listener) {
        enqueue("like/like", body("target", target("playlistId", playlistId)), null, listener);
    }

    public static void unsavePlaylist(String playlistId, YTReqListener listener) {
        enqueue("like/removelike", body("target", target("playlistId", playlistId)), null, listener);
    }

    public static void subscribeArtist(String channelId, YTReqListener listener) {
        enqueue("subscription/subscribe", body("channelIds", new JSONArray().put(channelId)), null, listener);
    }

    public static void unsubscribeArtist(String channelId, String params, YTReqListener listener) {
        enqueue("subscription/unsubscribe", body("channelIds", new JSONArray().put(channelId), "params", params), null, listener);
    }

    static JSONObject target(String key, String value) {
        try {
            return new JSONObject().put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
