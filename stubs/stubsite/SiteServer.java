package stubsite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the streaming site's and its music site's InnerTube servers, which are not
 * reachable here. A small local HTTP server that answers the requests of YTMRequest and
 * YTDataHelper from the catalogue below (three channels, seven songs, two albums, one playlist),
 * in the JSON shapes that the app's parsers read. The history is the videos whose watch page was
 * asked for; a channel's about page is computed from its songs, its Home tab features its most viewed video above a shelf of its videos; the guide is one shelf of the catalogue's channels. Point the app at it with the system properties
 * "ytm.host" and "yt.host" (see start()); it also answers the suggest service ("suggest.host").
 * The music site's moods and genres page groups the catalogue's songs (MOODS); each category's page is a shelf of its songs.
 * A video's watch page ("/watch?v=") names its title, its channel and its media ("/media/<id>.wav", a tone
 * as long as the video) in a schema.org object, which the engine's page parser reads: a song's an
 * AudioObject, a music video's a VideoObject; a podcast episode's page (the show as its author) and media
 * are served the same way, as audio.
 * A home page asked with a session's SID cookie names an identity token; the subscriptions page
 * ("FEchannels") lists the account's channels only to a request carrying it, and their channel
 * pages read subscribed to it. A video search answers its filter groups and applies the picked
 * filter, and shows the found music videos' shorts as a shelf.
 */
public class SiteServer {
    public static final String KEY = "local-catalogue-key";

    // id, name
    static final String[][] CHANNELS = {
            {"UCcatalogue0000000000001", "Aurora Lane"},
            {"UCcatalogue0000000000002", "The Quiet Harbors"},
            {"UCcatalogue0000000000003", "Milo Verde"},
    };
    // browseId, title, channel index, year
    static final String[][] ALBUMS = {
            {"MPREb_catalogue01", "Northern Lights", "0", "2021"},
            {"MPREb_catalogue02", "Low Tide", "1", "2023"},
    };
    // videoId, title, channel index, album index (-1: a music video), length, views
    static final String[][] SONGS = {
            {"cat00000001", "Glass River", "0", "0", "3:41", "120431"},
            {"cat00000002", "Paper Moons", "0", "0", "4:05", "98012"},
            {"cat00000003", "Harbor Song", "1", "1", "2:58", "45120"},
            {"cat00000004", "Salt and Stone", "1", "1", "3:33", "30211"},
            {"cat00000005", "River Lights (Live)", "0", "-1", "5:12", "8800"},
            {"cat00000006", "Green Hours", "2", "-1", "3:15", "210045"},
            {"cat00000007", "Verde Nights", "2", "-1", "4:47", "66020"},
    };
    // show browseId, title, host channel index
    static final String[] SHOW = {"MPSPcatalogue01", "Harbor Talks", "1"};
    // videoId, title, length
    static final String[][] EPISODES = {
            {"pod00000001", "Episode 1: Tides", "31:02"},
            {"pod00000002", "Episode 2: Lighthouses", "28:45"},
            {"pod00000003", "Episode 3: Fog", "35:10"},
    };
    // the channels (indexes) that the signed-in account subscribes to
    static final int[] SUBSCRIBED = {0, 2};
    // the search filters: group title, then each filter's name and params (the sort order is the params' first field, CA…; a filter their second, Eg…)
    static final String[][] FILTERS = {
            {"Type", "Video", "EgIQAQ%3D%3D", "Channel", "EgIQAg%3D%3D"},
            {"Duration", "Under 4 minutes", "EgIYAQ%3D%3D", "4 - 20 minutes", "EgIYAw%3D%3D"},
            {"Sort by", "Relevance", "CAA%3D", "View count", "CAM%3D"},
    };
    static final String PLAYLIST_ID = "PLcatalogue01";
    static final String PLAYLIST_TITLE = "Calm Evenings";
    static final int PAGE = 4;
    // the moods and genres page: group, category, its page's params, its songs (catalogue indexes)
    static final String[][] MOODS = {
            {"Moods & moments", "Chill", "mood_chill", "0,2,3"},
            {"Moods & moments", "Party", "mood_party", "5,6"},
            {"Genres", "Folk", "genre_folk", "2,3,4"},
            {"Genres", "Pop", "genre_pop", "0,1,5"},
    };

    /** The identity tokens handed out on the home page of a signed-in session (its SID cookie). */
    static final List<String> TOKENS = new ArrayList<>();

    /** Videos whose watch page was asked for, most recent first: the history the site keeps. */
    static final List<Integer> WATCHED = new ArrayList<>();

    /** Starts on a free local port and points both hosts' settings at it; returns the address. */
    public static String start() throws IOException {
        String host = "http://127.0.0.1:" + serve(new SiteServer()::handle).getAddress().getPort();
        System.setProperty("ytm.host", host);
        System.setProperty("yt.host", host);
        System.setProperty("suggest.host", host);
        return host;
    }

    /** An HTTP server on a free local port that hands every request to handler, started. */
    public static HttpServer serve(HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handler);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = read(exchange.getRequestBody());
        int status = 200;
        String answer;
        // a short's address (/shorts/<id>) is answered as that video's watch page
        int video = path.startsWith("/shorts/") ? songIndex(path.substring("/shorts/".length()))
                : songIndex(query == null ? "" : query.replaceAll(".*(?:^|&)v=([^&]*).*", "$1"));
        int media = path.startsWith("/media/") ? songIndex(path.substring("/media/".length()).replace(".wav", "")) : -1;
        // an episode's watch page and media, as a song's: an AudioObject naming a tone as long as the episode
        String[] episode = episode(path.startsWith("/media/") ? path.substring("/media/".length()).replace(".wav", "")
                : path.equals("/watch") && query != null ? query.replaceAll(".*(?:^|&)v=([^&]*).*", "$1") : "");
        if (media >= 0 || episode != null && path.startsWith("/media/")) {
            sendMedia(exchange, media >= 0 ? SONGS[media][4] : episode[2]);
            return;
        } else if (episode != null) {
            answer = watchPage(exchange, "AudioObject", episode[1], SHOW[1], episode[0]);
        } else if ((path.equals("/watch") || path.startsWith("/shorts/")) && video >= 0) {
            // a video's watch page: its schema.org object (a song's an AudioObject) names the title, the channel
            // (author) and the media the page's player plays, which the engine's page reader takes as they are
            String type = SONGS[video][3].equals("-1") ? "VideoObject" : "AudioObject";
            answer = watchPage(exchange, type, SONGS[video][1], CHANNELS[Integer.parseInt(SONGS[video][2])][1], SONGS[video][0]);
        } else if (path.equals("/complete/search")) {
            // the suggest service: ["query",["suggestion", ...]]
            String q = exchange.getRequestURI().getQuery().replaceAll(".*(?:^|&)q=([^&]*).*", "$1");
            StringBuilder b = new StringBuilder("[" + json(q) + ",[");
            List<Integer> found = match(q);
            for (int i = 0; i < found.size(); i++) {
                b.append(i > 0 ? "," : "").append(json(SONGS[found.get(i)][1].toLowerCase(Locale.ROOT)));
            }
            answer = b.append("]]").toString();
        } else if (path.equals("/")) {
            // a signed-in session (its SID cookie) also gets the identity token its requests carry
            Matcher sid = Pattern.compile("(?:^|[; ])SID=([^;]+)").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
            String token = "";
            if (sid.find()) {
                synchronized (TOKENS) {
                    TOKENS.add("idt-" + sid.group(1));
                }
                token = ",\"ID_TOKEN\":\"idt-" + sid.group(1) + "\"";
            }
            answer = "<html><script>ytcfg.set({\"INNERTUBE_API_KEY\":\"" + KEY + "\",\"INNERTUBE_CLIENT_VERSION\":\"1.20261215.01.00\",\"VISITOR_DATA\":\"Cgtsb2NhbA%3D%3D\"" + token + "});</script></html>";
        } else if (path.equals("/api/timedtext")) {
            // The caption track of a catalogue video: its title, then its channel, as timed lines.
            answer = null;
            for (String[] song : SONGS) {
                if (query != null && query.contains("v=" + song[0])) {
                    answer = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><transcript><text start=\"0.5\" dur=\"3\">" + song[1]
                            + "</text><text start=\"4\" dur=\"3\">" + CHANNELS[Integer.parseInt(song[2])][1] + "</text></transcript>";
                }
            }
            if (answer == null) {
                status = 404;
                answer = "";
            }
        } else if (!path.startsWith("/youtubei/v1/") || query == null || !query.contains("key=" + KEY)) {
            status = 403;
            answer = "{\"error\":{\"code\":403,\"message\":\"The request is missing a valid API key.\"}}";
        } else {
            String endpoint = path.substring("/youtubei/v1/".length());
            boolean signedIn;
            synchronized (TOKENS) {
                signedIn = TOKENS.contains(exchange.getRequestHeaders().getFirst("X-Youtube-Identity-Token"));
            }
            answer = body.contains("\"WEB_REMIX\"") ? music(endpoint, body) : video(endpoint, body, signedIn);
            if (answer == null) {
                status = 404;
                answer = "{\"error\":{\"code\":404,\"message\":\"Requested entity was not found.\"}}";
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A watch page: its schema.org object names the title, the author and the media ("/media/<id>.wav"). */
    private static String watchPage(HttpExchange exchange, String type, String title, String author, String id) {
        return "<html><head><title>" + title + "</title><script type=\"application/ld+json\">{\"@context\":\"https://schema.org\",\"@type\":\"" + type
                + "\",\"name\":" + json(title) + ",\"author\":{\"@type\":\"Person\",\"name\":" + json(author)
                + "},\"contentUrl\":\"http://127.0.0.1:" + exchange.getLocalAddress().getPort() + "/media/" + id + ".wav\"}</script></head></html>";
    }

    /** A video's or an episode's media: an 8 kHz mono tone as long as it (m:ss), as a WAV file. */
    private static void sendMedia(HttpExchange exchange, String duration) throws IOException {
        String[] length = duration.split(":");
        int samples = 8000 * (Integer.parseInt(length[0]) * 60 + Integer.parseInt(length[1]));
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (Math.sin(i / 10.0) * 8000));
        }
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        exchange.sendResponseHeaders(200, b.capacity());
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(b.array());
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    static String field(String body, String key) {
        Matcher m = Pattern.compile("\"" + key + "\":\"(.*?)\"").matcher(body);
        return m.find() ? m.group(1) : null;
    }

    static String json(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    static List<Integer> match(String query) {
        List<Integer> found = new ArrayList<>();
        String q = query == null ? "" : query.toLowerCase(Locale.ROOT);
        for (int i = 0; i < SONGS.length; i++) {
            String artist = CHANNELS[Integer.parseInt(SONGS[i][2])][1];
            if ((SONGS[i][1] + " " + artist).toLowerCase(Locale.ROOT).contains(q)) {
                found.add(i);
            }
        }
        return found;
    }

    static String thumbnails(String id) {
        return "{\"thumbnails\":[{\"url\":\"https://img.local/" + id + "=w60-h60\",\"width\":60,\"height\":60},{\"url\":\"https://img.local/" + id + "=w120-h120\",\"width\":120,\"height\":120}]}";
    }

    static String pageType(String type) {
        return "\"browseEndpointContextSupportedConfigs\":{\"browseEndpointContextMusicConfig\":{\"pageType\":\"MUSIC_PAGE_TYPE_" + type + "\"}}";
    }

    static String run(String text, String browseId, String type) {
        return "{\"text\":" + json(text) + ",\"navigationEndpoint\":{\"browseEndpoint\":{\"browseId\":\"" + browseId + "\"," + pageType(type) + "}}}";
    }

    static String watch(String videoId, boolean musicVideo) {
        return "{\"watchEndpoint\":{\"videoId\":\"" + videoId + "\",\"watchEndpointMusicSupportedConfigs\":{\"watchEndpointMusicConfig\":{\"musicVideoType\":\"MUSIC_VIDEO_TYPE_" + (musicVideo ? "OMV" : "ATV") + "\"}}}}";
    }

    /** The byline runs of a song: artist • album (if any) • length. */
    static String byline(String[] song) {
        String[] channel = CHANNELS[Integer.parseInt(song[2])];
        int album = Integer.parseInt(song[3]);
        String runs = run(channel[1], channel[0], "ARTIST") + ",{\"text\":\" • \"}";
        if (album >= 0) {
            runs += run(ALBUMS[album][1], ALBUMS[album][0], "ALBUM") + ",{\"text\":\" • \"}";
        }
        return runs + "{\"text\":\"" + song[4] + "\"}";
    }

    // ---- the music site ----

    static String songRow(String[] song) {
        boolean video = song[3].equals("-1");
        return "{\"musicResponsiveListItemRenderer\":{\"thumbnail\":{\"musicThumbnailRenderer\":{\"thumbnail\":" + thumbnails(song[0]) + "}},"
                + "\"flexColumns\":[{\"musicResponsiveListItemFlexColumnRenderer\":{\"text\":{\"runs\":[{\"text\":" + json(song[1]) + ",\"navigationEndpoint\":" + watch(song[0], video) + "}]}}},"
                + "{\"musicResponsiveListItemFlexColumnRenderer\":{\"text\":{\"runs\":[" + byline(song) + "]}}}],"
                + "\"menu\":{\"menuRenderer\":{}},\"playlistItemData\":{\"videoId\":\"" + song[0] + "\"}}}";
    }

    static String browseRow(String title, String browseId, String type, String subtitleRuns) {
        return "{\"musicResponsiveListItemRenderer\":{\"thumbnail\":{\"musicThumbnailRenderer\":{\"thumbnail\":" + thumbnails(browseId) + "}},"
                + "\"flexColumns\":[{\"musicResponsiveListItemFlexColumnRenderer\":{\"text\":{\"runs\":[" + run(title, browseId, type) + "]}}},"
                + "{\"musicResponsiveListItemFlexColumnRenderer\":{\"text\":{\"runs\":[" + subtitleRuns + "]}}}],\"menu\":{\"menuRenderer\":{}}}}";
    }

    static String albumCard(int album) {
        String[] a = ALBUMS[album];
        String[] channel = CHANNELS[Integer.parseInt(a[2])];
        return "{\"musicTwoRowItemRenderer\":{\"thumbnailRenderer\":{\"musicThumbnailRenderer\":{\"thumbnail\":" + thumbnails(a[0]) + "}},"
                + "\"title\":{\"runs\":[" + run(a[1], a[0], "ALBUM") + "]},\"subtitle\":{\"runs\":[{\"text\":\"Album\"},{\"text\":\" • \"}," + run(channel[1], channel[0], "ARTIST") + "]}}}";
    }

    static String shelf(String title, List<String> rows, int from, String token) {
        StringBuilder b = new StringBuilder("{\"musicShelfRenderer\":{\"title\":{\"runs\":[{\"text\":" + json(title) + "}]},\"contents\":[");
        int end = Math.min(rows.size(), from + PAGE);
        for (int i = from; i < end; i++) {
            b.append(i > from ? "," : "").append(rows.get(i));
        }
        b.append("]");
        if (end < rows.size()) {
            b.append(",\"continuations\":[{\"nextContinuationData\":{\"continuation\":\"").append(token).append(end).append("\"}}]");
        }
        return b.append("}}").toString();
    }

    /** Rows of one search tab, told by the marker in the tab's params. */
    static List<String> searchRows(String query, String params) {
        List<String> rows = new ArrayList<>();
        for (int i : match(query)) {
            boolean video = SONGS[i][3].equals("-1");
            if (params == null || (params.contains("AQII") && !video) || (params.contains("AQIQ") && video)) {
                rows.add(songRow(SONGS[i]));
            }
        }
        for (int a = 0; a < ALBUMS.length; a++) {
            String[] channel = CHANNELS[Integer.parseInt(ALBUMS[a][2])];
            if ((params == null || params.contains("AQIY")) && (ALBUMS[a][1] + " " + channel[1]).toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) {
                rows.add(browseRow(ALBUMS[a][1], ALBUMS[a][0], "ALBUM", "{\"text\":\"Album\"},{\"text\":\" • \"}," + run(channel[1], channel[0], "ARTIST")));
            }
        }
        for (String[] channel : CHANNELS) {
            if ((params == null || params.contains("AQIg")) && channel[1].toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) {
                rows.add(browseRow(channel[1], channel[0], "ARTIST", "{\"text\":\"Artist\"}"));
            }
        }
        return rows;
    }

    static String chip(String name, String params) {
        return "{\"chipCloudChipRenderer\":{\"text\":{\"runs\":[{\"text\":\"" + name + "\"}]},\"navigationEndpoint\":{\"searchEndpoint\":{\"params\":\"" + params + "\"}},\"uniqueId\":\"" + name + "\"}}";
    }

    static String music(String endpoint, String body) {
        String continuation = field(body, "continuation");
        switch (endpoint) {
            case "music/get_search_suggestions": {
                StringBuilder b = new StringBuilder("{\"contents\":[{\"searchSuggestionsSectionRenderer\":{\"contents\":[");
                List<Integer> found = match(field(body, "input"));
                for (int i = 0; i < found.size(); i++) {
                    String title = SONGS[found.get(i)][1].toLowerCase(Locale.ROOT);
                    b.append(i > 0 ? "," : "").append("{\"searchSuggestionRenderer\":{\"navigationEndpoint\":{\"searchEndpoint\":{\"query\":").append(json(title)).append("}}}}");
                }
                return b.append("]}}]}").toString();
            }
            case "search": {
                if (continuation != null) {
                    String[] token = continuation.split(":");
                    return "{\"continuationContents\":" + shelf("", searchRows(token[1], token[0].isEmpty() ? null : token[0]), Integer.parseInt(token[2]), "") + "}";
                }
                String query = field(body, "query");
                String params = field(body, "params");
                List<String> rows = searchRows(query, params);
                if (params != null) {
                    return "{\"contents\":{\"sectionListRenderer\":{\"contents\":[" + shelf("Results", rows, 0, params + ":" + query + ":") + "]}}}";
                }
                List<Integer> found = match(query);
                String top = "";
                int artist = channelIndex(query);
                if (artist >= 0) {
                    // an artist's name: the artist's card, its shuffle and mix buttons play its songs
                    String[] channel = CHANNELS[artist];
                    List<Integer> songs = artistSongs(artist);
                    String second = SONGS[songs.get(Math.min(1, songs.size() - 1))][0];
                    top = "{\"musicCardShelfRenderer\":{\"thumbnail\":{\"musicThumbnailRenderer\":{\"thumbnail\":" + thumbnails(channel[0]) + "}},"
                            + "\"title\":{\"runs\":[{\"text\":" + json(channel[1]) + "}]},\"onTap\":{\"browseEndpoint\":{\"browseId\":\"" + channel[0] + "\"," + pageType("ARTIST") + "}},"
                            + "\"subtitle\":{\"runs\":[{\"text\":\"Artist\"}]},"
                            + "\"buttons\":[{\"buttonRenderer\":{\"icon\":{\"iconType\":\"MUSIC_SHUFFLE\"},\"command\":{\"watchEndpoint\":{\"videoId\":\"" + SONGS[songs.get(0)][0] + "\",\"playlistId\":\"RDAO" + channel[0] + "\",\"params\":\"wAEB8gECKAE%3D\"}}}},"
                            + "{\"buttonRenderer\":{\"icon\":{\"iconType\":\"MIX\"},\"command\":{\"watchEndpoint\":{\"videoId\":\"" + second + "\",\"playlistId\":\"RDEM" + channel[0] + "\",\"params\":\"wAEB\"}}}}]}},";
                } else if (!found.isEmpty()) {
                    String[] song = SONGS[found.get(0)];
                    top = "{\"musicCardShelfRenderer\":{\"thumbnail\":{\"musicThumbnailRenderer\":{\"thumbnail\":" + thumbnails(song[0]) + "}},"
                            + "\"title\":{\"runs\":[{\"text\":" + json(song[1]) + "}]},\"onTap\":" + watch(song[0], song[3].equals("-1")) + ","
                            + "\"subtitle\":{\"runs\":[{\"text\":\"Song\"},{\"text\":\" • \"}," + byline(song) + "]},"
                            + "\"buttons\":[{\"buttonRenderer\":{\"icon\":{\"iconType\":\"PLAY_ARROW\"},\"command\":{\"watchEndpoint\":{\"videoId\":\"" + song[0] + "\",\"playlistId\":\"RDAMVM" + song[0] + "\",\"params\":\"wAEB\"}}}},"
                            + "{\"buttonRenderer\":{\"icon\":{\"iconType\":\"MIX\"},\"command\":{\"watchEndpoint\":{\"playlistId\":\"RDAMVM" + song[0] + "\",\"params\":\"wAEB8gECGAE%3D\"}}}}]}},";
                }
                return "{\"contents\":{\"tabbedSearchResultsRenderer\":{\"tabs\":[{\"tabRenderer\":{\"content\":{\"sectionListRenderer\":{\"header\":{\"chipCloudRenderer\":{\"chips\":["
                        + chip("Songs", "EgWKAQIIAWoK") + "," + chip("Videos", "EgWKAQIQAWoK") + "," + chip("Albums", "EgWKAQIYAWoK") + "," + chip("Artists", "EgWKAQIgAWoK")
                        + "]}},\"contents\":[" + top + shelf("Songs", rows, 0, ":" + query + ":") + "]}}}}]}}}";
            }
            case "next": {
                // an artist's shuffle (RDAO) or mix (RDEM) playlist: the artist's songs
                String playlist = field(body, "playlistId");
                int artist = playlist != null && playlist.matches("RD(AO|EM).*") ? channelIndex(playlist.substring(4)) : -1;
                if (artist >= 0 && continuation == null) {
                    StringBuilder queue = new StringBuilder();
                    for (int i : artistSongs(artist)) {
                        queue.append(queue.length() > 0 ? "," : "").append(panelVideo(SONGS[i]));
                    }
                    return "{\"contents\":{\"singleColumnMusicWatchNextResultsRenderer\":{\"tabbedRenderer\":{\"watchNextTabbedResultsRenderer\":{\"tabs\":["
                            + "{\"tabRenderer\":{\"title\":\"Up next\",\"content\":{\"musicQueueRenderer\":{\"content\":{\"playlistPanelRenderer\":{\"contents\":[" + queue + "]}}}}}}]}}}}}";
                }
                return next(field(body, "videoId"), continuation);
            }
            case "browse": {
                String moods = moods(field(body, "browseId"), field(body, "params"));
                return moods != null ? moods : browse(field(body, "browseId"), continuation);
            }
            default:
                return endpoint.startsWith("like/") ? "{\"status\":\"STATUS_SUCCEEDED\"}" : null;
        }
    }

    static String[] episode(String videoId) {
        for (String[] episode : EPISODES) {
            if (episode[0].equals(videoId)) {
                return episode;
            }
        }
        return null;
    }

    static int songIndex(String videoId) {
        for (int i = 0; i < SONGS.length; i++) {
            if (SONGS[i][0].equals(videoId)) {
                return i;
            }
        }
        return -1;
    }

    /** The watch page of a song: the song, then the rest of the catalogue as its radio. */
    static String next(String videoId, String continuation) {
        for (String[] episode : EPISODES) {
            if (episode[0].equals(videoId) && continuation == null) {
                return episodeNext(episode);
            }
        }
        int first = continuation != null ? Integer.parseInt(continuation.substring(continuation.indexOf(':') + 1)) : songIndex(videoId);
        if (first < 0) {
            return null;
        }
        String id = continuation != null ? continuation.substring(0, continuation.indexOf(':')) : videoId;
        StringBuilder queue = new StringBuilder();
        int count = continuation != null ? PAGE : 1 + PAGE;
        for (int n = 0; n < count && first + n < SONGS.length; n++) {
            queue.append(n > 0 ? "," : "").append(panelVideo(SONGS[first + n]));
        }
        String more = first + count < SONGS.length ? ",\"continuations\":[{\"nextRadioContinuationData\":{\"continuation\":\"" + id + ":" + (first + count) + "\"}}]" : "";
        if (continuation != null) {
            return "{\"continuationContents\":{\"playlistPanelContinuation\":{\"contents\":[" + queue + "]" + more + "}}}";
        }
        return "{\"contents\":{\"singleColumnMusicWatchNextResultsRenderer\":{\"tabbedRenderer\":{\"watchNextTabbedResultsRenderer\":{\"tabs\":["
                + "{\"tabRenderer\":{\"title\":\"Up next\",\"content\":{\"musicQueueRenderer\":{\"content\":{\"playlistPanelRenderer\":{\"contents\":[" + queue + "]" + more + "}}}}}},"
                + "{\"tabRenderer\":{\"title\":\"Lyrics\",\"endpoint\":{\"browseEndpoint\":{\"browseId\":\"MPLYt_" + videoId + "\"," + pageType("TRACK_LYRICS") + "}}}},"
                + "{\"tabRenderer\":{\"title\":\"Related\",\"endpoint\":{\"browseEndpoint\":{\"browseId\":\"MPTRt_" + videoId + "\"," + pageType("TRACK_RELATED") + "}}}}]}}}},"
                + "\"automixPreviewVideoRenderer\":{\"content\":{\"automixPlaylistVideoRenderer\":{\"navigationEndpoint\":{\"watchPlaylistEndpoint\":{\"playlistId\":\"RDAMVM" + videoId + "\",\"params\":\"OAHyAQIIAQ%3D%3D\"}}}}},"
                + "\"likeButtonRenderer\":{\"likeStatus\":\"INDIFFERENT\",\"likeParams\":\"like-" + videoId + "\",\"dislikeParams\":\"dislike-" + videoId + "\",\"removeLikeParams\":\"remove-" + videoId + "\"}}";
    }

    /** The watch page of an episode: the episode, its page (MPED) and its related page. */
    static String episodeNext(String[] episode) {
        String video = "{\"playlistPanelVideoRenderer\":{\"title\":{\"runs\":[{\"text\":" + json(episode[1]) + "}]},"
                + "\"longBylineText\":{\"runs\":[" + run(SHOW[1], SHOW[0], "PODCAST_SHOW_DETAIL_PAGE") + "]},\"thumbnail\":" + thumbnails(episode[0])
                + ",\"lengthText\":{\"runs\":[{\"text\":\"" + episode[2] + "\"}]},\"videoId\":\"" + episode[0]
                + "\",\"navigationEndpoint\":{\"watchEndpoint\":{\"videoId\":\"" + episode[0]
                + "\",\"watchEndpointMusicSupportedConfigs\":{\"watchEndpointMusicConfig\":{\"musicVideoType\":\"MUSIC_VIDEO_TYPE_PODCAST_EPISODE\"}}}},\"menu\":{\"menuRenderer\":{}}}}";
        return "{\"contents\":{\"singleColumnMusicWatchNextResultsRenderer\":{\"tabbedRenderer\":{\"watchNextTabbedResultsRenderer\":{\"tabs\":["
                + "{\"tabRenderer\":{\"title\":\"Up next\",\"content\":{\"musicQueueRenderer\":{\"content\":{\"playlistPanelRenderer\":{\"contents\":[" + video + "]}}}}}},"
                + "{\"tabRenderer\":{\"title\":\"Episode\",\"endpoint\":{\"browseEndpoint\":{\"browseId\":\"MPED" + episode[0] + "\"," + pageType("NON_MUSIC_AUDIO_DETAILS") + "}}}},"
                + "{\"tabRenderer\":{\"title\":\"Related\",\"endpoint\":{\"browseEndpoint\":{\"browseId\":\"MPTRp_" + episode[0] + "\"," + pageType("NON_MUSIC_AUDIO_RELATED") + "}}}}]}}}}}";
    }

    /** A song as a row of a watch queue. */
    static String panelVideo(String[] song) {
        return "{\"playlistPanelVideoRenderer\":{\"title\":{\"runs\":[{\"text\":" + json(song[1]) + "}]},"
                + "\"longBylineText\":{\"runs\":[" + byline(song) + "]},\"thumbnail\":" + thumbnails(song[0])
                + ",\"lengthText\":{\"runs\":[{\"text\":\"" + song[4] + "\"}]},\"videoId\":\"" + song[0]
                + "\",\"navigationEndpoint\":" + watch(song[0], song[3].equals("-1")) + ",\"menu\":{\"menuRenderer\":{}}}}";
    }

    /** The channel whose id or name (any case) is the given text; -1 if none. */
    static int channelIndex(String idOrName) {
        for (int c = 0; c < CHANNELS.length; c++) {
            if (CHANNELS[c][0].equals(idOrName) || CHANNELS[c][1].equalsIgnoreCase(String.valueOf(idOrName).trim())) {
                return c;
            }
        }
        return -1;
    }

    /** The catalogue indexes of a channel's songs. */
    static List<Integer> artistSongs(int channel) {
        List<Integer> songs = new ArrayList<>();
        for (int i = 0; i < SONGS.length; i++) {
            if (Integer.parseInt(SONGS[i][2]) == channel) {
                songs.add(i);
            }
        }
        return songs;
    }

    static String carousel(String title, String items, String moreBrowseId) {
        String more = moreBrowseId == null ? "" : ",\"moreContentButton\":{\"buttonRenderer\":{\"navigationEndpoint\":{\"browseEndpoint\":{\"browseId\":\"" + moreBrowseId + "\",\"params\":\"more\"}}}}";
        return "{\"musicCarouselShelfRenderer\":{\"header\":{\"musicCarouselShelfBasicHeaderRenderer\":{\"title\":{\"runs\":[{\"text\":" + json(title) + "}]}" + more + "}},\"contents\":[" + items + "]}}";
    }

    static String playlistCard() {
        return "{\"musicTwoRowItemRenderer\":{\"thumbnailRenderer\":{\"musicThumbnailRenderer\":{\"thumbnail\":" + thumbnails(PLAYLIST_ID) + "}},"
                + "\"title\":{\"runs\":[" + run(PLAYLIST_TITLE, "VL" + PLAYLIST_ID, "PLAYLIST") + "]},\"subtitle\":{\"runs\":[{\"text\":\"Playlist\"}]}}}";
    }

    static String showCard() {
        return "{\"musicTwoRowItemRenderer\":{\"thumbnailRenderer\":{\"musicThumbnailRenderer\":{\"thumbnail\":" + thumbnails(SHOW[0]) + "}},"
                + "\"title\":{\"runs\":[" + run(SHOW[1], SHOW[0], "PODCAST_SHOW_DETAIL_PAGE") + "]},\"subtitle\":{\"runs\":[{\"text\":" + json(CHANNELS[Integer.parseInt(SHOW[2])][1]) + "}]}}}";
    }

    static String episodeRow(String[] episode) {
        return "{\"musicResponsiveListItemRenderer\":{\"thumbnail\":{\"musicThumbnailRenderer\":{\"thumbnail\":" + thumbnails(episode[0]) + "}},"
                + "\"flexColumns\":[{\"musicResponsiveListItemFlexColumnRenderer\":{\"text\":{\"runs\":[{\"text\":" + json(episode[1]) + ",\"navigationEndpoint\":{\"watchEndpoint\":{\"videoId\":\"" + episode[0]
                + "\",\"watchEndpointMusicSupportedConfigs\":{\"watchEndpointMusicConfig\":{\"musicVideoType\":\"MUSIC_VIDEO_TYPE_PODCAST_EPISODE\"}}}}}]}}},"
                + "{\"musicResponsiveListItemFlexColumnRenderer\":{\"text\":{\"runs\":[" + run(SHOW[1], SHOW[0], "PODCAST_SHOW_DETAIL_PAGE") + ",{\"text\":\" • " + episode[2] + "\"}]}}}],"
                + "\"description\":{\"runs\":[{\"text\":" + json(episode[1] + " of " + SHOW[1]) + "}]}}}";
    }

    static String browse(String browseId, String continuation) {
        if (continuation != null || browseId == null) {
            return null;
        }
        if (browseId.equals("FEmusic_home")) {
            StringBuilder albums = new StringBuilder();
            for (int a = 0; a < ALBUMS.length; a++) {
                albums.append(a > 0 ? "," : "").append(albumCard(a));
            }
            return "{\"contents\":{\"sectionListRenderer\":{\"contents\":[" + carousel("New albums", albums.toString(), null) + "]}}}";
        }
        if (browseId.equals("FEmusic_liked_playlists")) {
            return "{\"contents\":{\"sectionListRenderer\":{\"contents\":[{\"gridRenderer\":{\"items\":[" + playlistCard() + "]}}]}}}";
        }
        if (browseId.equals("FEmusic_podcasts")) {
            return "{\"contents\":{\"sectionListRenderer\":{\"contents\":[" + carousel("Popular shows", showCard(), null) + "]}}}";
        }
        if (browseId.equals(SHOW[0])) {
            StringBuilder episodes = new StringBuilder();
            for (String[] episode : EPISODES) {
                episodes.append(episodes.length() > 0 ? "," : "").append(episodeRow(episode));
            }
            return "{\"header\":{\"musicResponsiveHeaderRenderer\":{\"title\":{\"runs\":[{\"text\":" + json(SHOW[1]) + "}]},\"thumbnail\":{\"musicThumbnailRenderer\":{\"thumbnail\":" + thumbnails(SHOW[0]) + "}}}},"
                    + "\"contents\":{\"sectionListRenderer\":{\"contents\":[" + carousel("Latest episodes", episodes.toString(), null) + "," + carousel("More shows", showCard(), null) + "]}}}";
        }
        for (String[] episode : EPISODES) {
            if (browseId.equals("MPED" + episode[0])) {
                return "{\"contents\":{\"sectionListRenderer\":{\"contents\":[" + episodeRow(episode) + "]}}}";
            }
            if (browseId.equals("MPTRp_" + episode[0])) {
                // an episode's related page: the show's other episodes, then the shows
                StringBuilder others = new StringBuilder();
                for (String[] other : EPISODES) {
                    if (other != episode) {
                        others.append(others.length() > 0 ? "," : "").append(episodeRow(other));
                    }
                }
                return "{\"contents\":{\"sectionListRenderer\":{\"contents\":[" + carousel("More from " + SHOW[1], others.toString(), null) + "," + carousel("Popular shows", showCard(), null) + "]}}}";
            }
        }
        List<String> rows = new ArrayList<>();
        if (browseId.startsWith("MPLYt_")) {
            int i = songIndex(browseId.substring(6));
            return i < 0 ? null : "{\"contents\":{\"sectionListRenderer\":{\"contents\":[{\"musicDescriptionShelfRenderer\":{\"description\":{\"runs\":[{\"text\":"
                    + json(SONGS[i][1] + "\n" + SONGS[i][1].toLowerCase(Locale.ROOT) + " all night long") + "}]}}}]}}}";
        }
        if (browseId.startsWith("MPTRt_")) {
            int i = songIndex(browseId.substring(6));
            if (i < 0) {
                return null;
            }
            String artist = SONGS[i][2];
            StringBuilder items = new StringBuilder();
            for (String[] song : SONGS) {
                if (song[2].equals(artist) && !song[0].equals(SONGS[i][0])) {
                    items.append(items.length() > 0 ? "," : "").append(songRow(song));
                }
            }
            String[] channel = CHANNELS[Integer.parseInt(artist)];
            return "{\"contents\":{\"sectionListRenderer\":{\"contents\":[" + carousel("More from " + channel[1], items.toString(), null)
                    + ",{\"musicDescriptionShelfRenderer\":{\"header\":{\"runs\":[{\"text\":\"About the artist\"}]},\"description\":{\"runs\":[{\"text\":"
                    + json(channel[1] + " makes quiet songs.") + "}]}}}]}}}";
        }
        for (int c = 0; c < CHANNELS.length; c++) {
            if (browseId.equals("MPAD" + CHANNELS[c][0])) {
                // the artist's "see all" albums: a grid of its albums
                StringBuilder albums = new StringBuilder();
                for (int a = 0; a < ALBUMS.length; a++) {
                    if (ALBUMS[a][2].equals(String.valueOf(c))) {
                        albums.append(albums.length() > 0 ? "," : "").append(albumCard(a));
                    }
                }
                return "{\"contents\":{\"singleColumnBrowseResultsRenderer\":{\"tabs\":[{\"tabRenderer\":{\"content\":{\"sectionListRenderer\":{\"contents\":[{\"gridRenderer\":{\"items\":[" + albums + "]}}]}}}}]}}}";
            }
            if (browseId.equals(CHANNELS[c][0])) {
                StringBuilder songs = new StringBuilder();
                StringBuilder albums = new StringBuilder();
                for (String[] song : SONGS) {
                    if (song[2].equals(String.valueOf(c))) {
                        songs.append(songs.length() > 0 ? "," : "").append(songRow(song));
                    }
                }
                for (int a = 0; a < ALBUMS.length; a++) {
                    if (ALBUMS[a][2].equals(String.valueOf(c))) {
                        albums.append(albums.length() > 0 ? "," : "").append(albumCard(a));
                    }
                }
                return "{\"header\":{\"musicImmersiveHeaderRenderer\":{\"title\":{\"runs\":[{\"text\":" + json(CHANNELS[c][1]) + "}]},\"thumbnail\":{\"musicThumbnailRenderer\":{\"thumbnail\":"
                        + thumbnails(CHANNELS[c][0]) + "}},\"subscriptionButton\":{\"subscribeButtonRenderer\":{\"subscriberCountText\":{\"runs\":[{\"text\":\"" + (c + 1) * 1200 + "\"}]}}}}},"
                        + "\"contents\":{\"sectionListRenderer\":{\"contents\":[" + carousel("Songs", songs.toString(), "VLOLAK_" + CHANNELS[c][0])
                        + (albums.length() > 0 ? "," + carousel("Albums", albums.toString(), "MPAD" + CHANNELS[c][0]) : "") + "]}}}";
            }
        }
        String title = null;
        for (int s = 0; s < SONGS.length; s++) {
            boolean inAlbum = -1 < Integer.parseInt(SONGS[s][3]) && ALBUMS[Integer.parseInt(SONGS[s][3])][0].equals(browseId);
            boolean inPlaylist = browseId.equals("VL" + PLAYLIST_ID) && s % 2 == 0;
            boolean artistSongs = browseId.equals("VLOLAK_" + CHANNELS[Integer.parseInt(SONGS[s][2])][0]);
            if (inAlbum || inPlaylist || artistSongs) {
                rows.add(songRow(SONGS[s]));
                title = inAlbum ? ALBUMS[Integer.parseInt(SONGS[s][3])][1] : inPlaylist ? PLAYLIST_TITLE : "Songs";
            }
        }
        if (title == null) {
            return null;
        }
        return "{\"header\":{\"musicDetailHeaderRenderer\":{\"title\":{\"runs\":[{\"text\":" + json(title) + "}]}}},\"contents\":{\"singleColumnBrowseResultsRenderer\":{\"tabs\":[{\"tabRenderer\":{\"content\":{\"sectionListRenderer\":{\"contents\":["
                + shelf(title, rows, 0, "") + "]}}}}]}}}";
    }

    // ---- the video site ----

    static String videoRenderer(String key, String[] song) {
        String[] channel = CHANNELS[Integer.parseInt(song[2])];
        return "{\"" + key + "\":{\"videoId\":\"" + song[0] + "\",\"thumbnail\":" + thumbnails(song[0]) + ",\"title\":{\"runs\":[{\"text\":" + json(song[1]) + "}]},"
                + "\"longBylineText\":{\"runs\":[{\"text\":" + json(channel[1]) + ",\"navigationEndpoint\":{\"browseEndpoint\":{\"browseId\":\"" + channel[0] + "\",\"canonicalBaseUrl\":\"/channel/" + channel[0] + "\"}}}]},"
                + "\"publishedTimeText\":{\"simpleText\":\"" + (Integer.parseInt(song[0].substring(3)) + 1) + " months ago\"},\"lengthText\":{\"simpleText\":\"" + song[4] + "\"},"
                + "\"viewCountText\":{\"simpleText\":\"" + song[5] + " views\"}}}";
    }

    static String channelRenderer(String[] channel) {
        return "{\"channelRenderer\":{\"channelId\":\"" + channel[0] + "\",\"title\":{\"simpleText\":" + json(channel[1]) + "},\"thumbnail\":" + thumbnails(channel[0])
                + ",\"subscriberCountText\":{\"simpleText\":\"1.2K subscribers\"},\"navigationEndpoint\":{\"browseEndpoint\":{\"browseId\":\"" + channel[0] + "\",\"canonicalBaseUrl\":\"/channel/" + channel[0] + "\"}}}}";
    }

    /** The search's filter groups, each filter naming its params; the one applied is marked selected. */
    static String filterGroups(String query, String params) {
        StringBuilder groups = new StringBuilder();
        for (String[] group : FILTERS) {
            StringBuilder filters = new StringBuilder();
            for (int f = 1; f + 1 < group.length; f += 2) {
                filters.append(f > 1 ? "," : "").append("{\"searchFilterRenderer\":{\"label\":{\"simpleText\":").append(json(group[f]))
                        .append("},\"navigationEndpoint\":{\"searchEndpoint\":{\"query\":").append(json(query)).append(",\"params\":\"").append(group[f + 1])
                        .append("\"}}").append(group[f + 1].equals(params) ? ",\"status\":\"FILTER_STATUS_SELECTED\"" : "").append("}}");
            }
            groups.append(groups.length() > 0 ? "," : "").append("{\"searchFilterGroupRenderer\":{\"title\":{\"simpleText\":").append(json(group[0]))
                    .append("},\"filters\":[").append(filters).append("]}}");
        }
        return "\"header\":{\"searchHeaderRenderer\":{\"searchFilterButton\":{\"buttonRenderer\":{\"command\":{\"openPopupAction\":{\"popup\":{\"searchFilterOptionsDialogRenderer\":{\"groups\":["
                + groups + "]}}}}}}}},";
    }

    /** The found videos that one filter's params keep, in its order (view count: most viewed first). */
    static List<Integer> filter(List<Integer> found, String params) {
        List<Integer> kept = new ArrayList<>();
        for (int i : found) {
            String[] length = SONGS[i][4].split(":");
            int minutes = Integer.parseInt(length[0]);
            if (!"EgIQAg%3D%3D".equals(params) && !("EgIYAQ%3D%3D".equals(params) && minutes >= 4) && !("EgIYAw%3D%3D".equals(params) && (minutes < 4 || minutes >= 20))) {
                kept.add(i);
            }
        }
        if ("CAM%3D".equals(params)) {
            kept.sort((a, b) -> Long.compare(Long.parseLong(SONGS[b][5]), Long.parseLong(SONGS[a][5])));
        }
        return kept;
    }

    /** A short of a catalogue video, as the shorts shelf lists it. */
    static String reelItem(String[] song) {
        return "{\"reelItemRenderer\":{\"videoId\":\"" + song[0] + "\",\"headline\":{\"simpleText\":" + json(song[1]) + "},\"thumbnail\":" + thumbnails(song[0])
                + ",\"viewCountText\":{\"simpleText\":\"" + song[5] + " views\"},\"navigationEndpoint\":{\"reelWatchEndpoint\":{\"videoId\":\"" + song[0] + "\"}}}}";
    }

    static String video(String endpoint, String body, boolean signedIn) {
        String continuation = field(body, "continuation");
        StringBuilder items = new StringBuilder();
        switch (endpoint) {
            case "search": {
                // a continuation token is "<next index>:<filter params>:<query>"
                String[] token = continuation != null ? continuation.split(":", 3) : null;
                String query = token != null ? token[2] : field(body, "query");
                String params = token != null ? token[1] : field(body, "params") == null ? "" : field(body, "params");
                int from = token != null ? Integer.parseInt(token[0]) : 0;
                if (from == 0 && (params.isEmpty() || params.startsWith("CA") || params.equals("EgIQAg%3D%3D"))) {
                    for (String[] channel : CHANNELS) {
                        if (channel[1].toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) {
                            items.append(channelRenderer(channel)).append(",");
                        }
                    }
                }
                List<Integer> found = filter(match(query), params);
                int end = Math.min(found.size(), from + PAGE);
                for (int i = from; i < end; i++) {
                    items.append(videoRenderer("videoRenderer", SONGS[found.get(i)])).append(",");
                }
                // the found music videos' shorts, as a shelf on the first page of an unfiltered search
                StringBuilder reels = new StringBuilder();
                for (int i : found) {
                    if (from == 0 && params.isEmpty() && SONGS[i][3].equals("-1")) {
                        reels.append(reels.length() > 0 ? "," : "").append(reelItem(SONGS[i]));
                    }
                }
                if (reels.length() > 0) {
                    items.append("{\"reelShelfRenderer\":{\"title\":{\"runs\":[{\"text\":\"Shorts\"}]},\"items\":[").append(reels).append("]}},");
                }
                String more = end < found.size() ? ",{\"continuationItemRenderer\":{\"continuationEndpoint\":{\"continuationCommand\":{\"token\":\"" + end + ":" + params + ":" + query + "\"}}}}" : "";
                return "{" + (token == null ? filterGroups(query, params) : "") + "\"contents\":{\"twoColumnSearchResultsRenderer\":{\"primaryContents\":{\"sectionListRenderer\":{\"contents\":[{\"itemSectionRenderer\":{\"contents\":["
                        + trim(items) + "]}}" + more + "]}}}}}";
            }
            case "next": {
                if (continuation != null && continuation.startsWith("comments:")) {
                    // a comment from each other channel of the catalogue, on the video's title
                    int i = songIndex(continuation.substring("comments:".length()));
                    for (String[] channel : CHANNELS) {
                        if (i >= 0 && !channel[0].equals(CHANNELS[Integer.parseInt(SONGS[i][2])][0])) {
                            items.append("{\"commentThreadRenderer\":{\"comment\":{\"commentRenderer\":{\"authorText\":{\"simpleText\":").append(json(channel[1]))
                                    .append("},\"contentText\":{\"runs\":[{\"text\":").append(json("Listening to " + SONGS[i][1] + " again"))
                                    .append("}]},\"publishedTimeText\":{\"runs\":[{\"text\":\"1 day ago\"}]},\"voteCount\":{\"simpleText\":\"").append(SONGS[i][5].length())
                                    .append("\"}}}}},");
                        }
                    }
                    return i < 0 ? null : "{\"onResponseReceivedEndpoints\":[{\"reloadContinuationItemsCommand\":{\"continuationItems\":[" + trim(items) + "]}}]}";
                }
                int i = songIndex(field(body, "videoId"));
                if (i < 0) {
                    return null;
                }
                synchronized (WATCHED) {
                    WATCHED.remove(Integer.valueOf(i));
                    WATCHED.add(0, i);
                }
                for (String[] song : SONGS) {
                    if (!song[0].equals(SONGS[i][0])) {
                        items.append(videoRenderer("compactVideoRenderer", song)).append(",");
                    }
                }
                // the watch page: the video's title and channel, its comment section, then the videos to play next
                String[] channel = CHANNELS[Integer.parseInt(SONGS[i][2])];
                String info = "{\"videoPrimaryInfoRenderer\":{\"title\":{\"runs\":[{\"text\":" + json(SONGS[i][1]) + "}]},\"viewCount\":{\"videoViewCountRenderer\":{\"viewCount\":{\"simpleText\":\"" + SONGS[i][5] + " views\"}}}}},"
                        + "{\"videoSecondaryInfoRenderer\":{\"owner\":{\"videoOwnerRenderer\":{\"title\":{\"runs\":[{\"text\":" + json(channel[1]) + ",\"navigationEndpoint\":{\"browseEndpoint\":{\"browseId\":\"" + channel[0] + "\"}}}]}}}}},";
                return "{\"contents\":{\"twoColumnWatchNextResults\":{\"results\":{\"results\":{\"contents\":[" + info + "{\"itemSectionRenderer\":{\"contents\":[{\"continuationItemRenderer\":{\"continuationEndpoint\":{\"continuationCommand\":{\"token\":\"comments:" + SONGS[i][0]
                        + "\"}}}}],\"sectionIdentifier\":\"comment-item-section\"}}]}},\"secondaryResults\":{\"secondaryResults\":{\"results\":[" + trim(items) + "]}}}}}";
            }
            case "player": {
                int i = songIndex(field(body, "videoId"));
                return i < 0 ? null : "{\"captions\":{\"playerCaptionsTracklistRenderer\":{\"captionTracks\":[{\"baseUrl\":\"" + "/api/timedtext?v=" + SONGS[i][0]
                        + "\\u0026lang=en\",\"name\":{\"simpleText\":\"English\"},\"languageCode\":\"en\",\"kind\":\"asr\"}]}}}";
            }
            case "navigation/resolve_url": {
                // a channel page's address ("<host>/channel/<id>/<tab>") gives its browse endpoint
                Matcher m = Pattern.compile("/channel/([\\w-]+)(?:/(\\w+))?").matcher(String.valueOf(field(body, "url")).replace("\\/", "/"));
                return m.find() ? "{\"endpoint\":{\"browseEndpoint\":{\"browseId\":\"" + m.group(1) + "\",\"params\":\"" + (m.group(2) == null ? "" : m.group(2)) + "\"}}}" : null;
            }
            case "browse": {
                String browseId = field(body, "browseId");
                for (int c = 0; c < CHANNELS.length; c++) {
                    if (CHANNELS[c][0].equals(browseId)) {
                        String base = "/channel/" + browseId;
                        if ("about".equals(field(body, "params"))) {
                            long views = 0;
                            for (String[] song : SONGS) {
                                views += song[2].equals(String.valueOf(c)) ? Long.parseLong(song[5]) : 0;
                            }
                            return "{\"onResponseReceivedEndpoints\":[{\"appendContinuationItemsAction\":{\"continuationItems\":[{\"aboutChannelRenderer\":{\"metadata\":{\"aboutChannelViewModel\":{"
                                    + "\"description\":" + json(CHANNELS[c][1] + " makes quiet songs.") + ",\"country\":\"Portugal\",\"joinedDateText\":{\"content\":\"Joined Mar 3, 2019\"},"
                                    + "\"viewCountText\":\"" + views + " views\",\"links\":[{\"channelExternalLinkViewModel\":{\"title\":{\"content\":\"Home page\"},\"link\":{\"content\":\"catalogue.local/"
                                    + CHANNELS[c][0] + "\"}}}]}}}}]}}]}";
                        }
                        if (field(body, "params") != null) {
                            for (String[] song : SONGS) {
                                if (song[2].equals(String.valueOf(c))) {
                                    items.append(videoRenderer("videoRenderer", song)).append(",");
                                }
                            }
                            return "{\"contents\":{\"twoColumnBrowseResultsRenderer\":{\"tabs\":[{\"tabRenderer\":{\"content\":{\"richGridRenderer\":{\"contents\":[" + trim(items) + "]}}}}]}}}";
                        }
                        // the Home tab: the channel's most viewed video as its featured video, then a shelf of all its videos
                        int top = -1;
                        for (int i = 0; i < SONGS.length; i++) {
                            if (SONGS[i][2].equals(String.valueOf(c))) {
                                items.append(videoRenderer("gridVideoRenderer", SONGS[i])).append(",");
                                top = top < 0 || Long.parseLong(SONGS[i][5]) > Long.parseLong(SONGS[top][5]) ? i : top;
                            }
                        }
                        String home = "{\"tabRenderer\":{\"endpoint\":{\"browseEndpoint\":{\"browseId\":\"" + browseId + "\",\"params\":\"EghmZWF0dXJlZPIGBAoCMgA\",\"canonicalBaseUrl\":\"" + base + "\"},\"commandMetadata\":{\"webCommandMetadata\":{\"url\":\"" + base + "/featured\"}}},\"title\":\"Home\","
                                + "\"content\":{\"sectionListRenderer\":{\"contents\":[{\"itemSectionRenderer\":{\"contents\":[{\"channelVideoPlayerRenderer\":{\"videoId\":\"" + SONGS[top][0] + "\",\"title\":{\"runs\":[{\"text\":" + json(SONGS[top][1]) + "}]},\"viewCountText\":{\"simpleText\":\"" + SONGS[top][5] + " views\"}}}]}},"
                                + "{\"itemSectionRenderer\":{\"contents\":[{\"shelfRenderer\":{\"title\":{\"runs\":[{\"text\":\"Videos\"}]},\"content\":{\"horizontalListRenderer\":{\"items\":[" + trim(items) + "]}}}}]}}]}}}},";
                        // the header's subscribe button: subscribed when the signed-in account subscribes to the channel
                        boolean subscribed = false;
                        for (int s : SUBSCRIBED) {
                            subscribed |= signedIn && s == c;
                        }
                        return "{\"header\":{\"c4TabbedHeaderRenderer\":{\"channelId\":\"" + browseId + "\",\"title\":" + json(CHANNELS[c][1]) + ",\"avatar\":" + thumbnails(browseId)
                                + ",\"subscriberCountText\":{\"simpleText\":\"1.2K subscribers\"},\"subscribeButton\":{\"subscribeButtonRenderer\":{\"subscribed\":" + subscribed + "}}}},\"contents\":{\"twoColumnBrowseResultsRenderer\":{\"tabs\":[" + home
                                + "{\"tabRenderer\":{\"endpoint\":{\"browseEndpoint\":{\"browseId\":\"" + browseId + "\",\"params\":\"EgZ2aWRlb3PyBgQKAjoA\",\"canonicalBaseUrl\":\"" + base + "\"},\"commandMetadata\":{\"webCommandMetadata\":{\"url\":\"" + base + "/videos\"}}},\"title\":\"Videos\"}}]}}}";
                    }
                }
                if (("VL" + PLAYLIST_ID).equals(browseId)) {
                    // the playlist holds every other song of the catalogue, as on the music site
                    for (int i = 0; i < SONGS.length; i += 2) {
                        items.append(videoRenderer("playlistVideoRenderer", SONGS[i])).append(",");
                    }
                    return "{\"header\":{\"playlistHeaderRenderer\":{\"title\":{\"simpleText\":" + json(PLAYLIST_TITLE) + "}}},\"contents\":{\"twoColumnBrowseResultsRenderer\":{\"tabs\":[{\"tabRenderer\":{\"content\":{\"sectionListRenderer\":{\"contents\":[" + trim(items) + "]}}}}]}}}";
                }
                if ("FEchannels".equals(browseId)) {
                    // the signed-in account's subscriptions; signed out, the page lists none
                    for (int c : SUBSCRIBED) {
                        items.append(signedIn ? channelRenderer(CHANNELS[c]) + "," : "");
                    }
                    return "{\"contents\":{\"twoColumnBrowseResultsRenderer\":{\"tabs\":[{\"tabRenderer\":{\"content\":{\"sectionListRenderer\":{\"contents\":[{\"itemSectionRenderer\":{\"contents\":[" + trim(items) + "]}}]}}}}]}}}";
                }
                if ("FEhistory".equals(browseId)) {
                    synchronized (WATCHED) {
                        for (int i : WATCHED) {
                            items.append(videoRenderer("videoRenderer", SONGS[i])).append(",");
                        }
                    }
                    return "{\"contents\":{\"twoColumnBrowseResultsRenderer\":{\"tabs\":[{\"tabRenderer\":{\"content\":{\"sectionListRenderer\":{\"contents\":[" + trim(items) + "]}}}}]}}}";
                }
                if ("FEguide_builder".equals(browseId)) {
                    // one shelf of the catalogue's channels
                    for (String[] channel : CHANNELS) {
                        items.append(channelRenderer(channel)).append(",");
                    }
                    return "{\"contents\":{\"sectionListRenderer\":{\"contents\":[{\"shelfRenderer\":{\"title\":{\"runs\":[{\"text\":\"Music\"}]},\"content\":{\"horizontalListRenderer\":{\"items\":[" + trim(items) + "]}}}}]}}}";
                }
                if ("FEtrending".equals(browseId)) {
                    for (String[] song : SONGS) {
                        items.append(videoRenderer("videoRenderer", song)).append(",");
                    }
                    return "{\"contents\":{\"twoColumnBrowseResultsRenderer\":{\"tabs\":[{\"tabRenderer\":{\"content\":{\"sectionListRenderer\":{\"contents\":[" + trim(items) + "]}}}}]}}}";
                }
                return null;
            }
            default:
                return null;
        }
    }

    /**
     * The music site's moods and genres: the page (FEmusic_moods_and_genres, one grid of buttons per
     * group of MOODS) and a category's page (FEmusic_moods_and_genres_category with the button's
     * params, a shelf of its songs); null for any other browse.
     */
    static String moods(String browseId, String params) {
        StringBuilder page = new StringBuilder();
        String group = null;
        for (String[] mood : MOODS) {
            if ("FEmusic_moods_and_genres".equals(browseId)) {
                if (!mood[0].equals(group)) {
                    page.append(group == null ? "" : "]}},").append("{\"gridRenderer\":{\"header\":{\"gridHeaderRenderer\":{\"title\":{\"runs\":[{\"text\":")
                            .append(json(mood[0])).append("}]}}},\"items\":[");
                } else {
                    page.append(",");
                }
                group = mood[0];
                page.append("{\"musicNavigationButtonRenderer\":{\"buttonText\":{\"runs\":[{\"text\":").append(json(mood[1]))
                        .append("}]},\"clickCommand\":{\"browseEndpoint\":{\"browseId\":\"FEmusic_moods_and_genres_category\",\"params\":\"")
                        .append(mood[2]).append("\"}}}}");
            } else if ("FEmusic_moods_and_genres_category".equals(browseId) && mood[2].equals(params)) {
                StringBuilder rows = new StringBuilder();
                for (String i : mood[3].split(",")) {
                    rows.append(rows.length() > 0 ? "," : "").append(songRow(SONGS[Integer.parseInt(i)]));
                }
                return "{\"contents\":{\"sectionListRenderer\":{\"contents\":[" + carousel(mood[1], rows.toString(), null) + "]}}}";
            }
        }
        return group == null ? null : "{\"contents\":{\"sectionListRenderer\":{\"contents\":[" + page + "]}}]}}}";
    }

    private static String trim(StringBuilder items) {
        return items.length() > 0 ? items.substring(0, items.length() - 1) : "";
    }
}
