package chartserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import api.ApiUrls;
import appserver.AppServer;
import ringtonecdn.RingtoneCdnServer;
import stubsite.SiteServer;

/**
 * Stand-in for the app's chart server (its signed charts/&lt;category&gt;/&lt;region&gt;/&lt;name&gt;.json
 * files), which is not reachable here. A small local HTTP server over the play counts it ships
 * (songs with their artist and the plays of this week and last week, per region): it answers the
 * artist chart, charts/artist/&lt;region&gt;/artist.json, ranking each artist by the plays of their
 * songs this week (last week's rank as previousRank), and the charts screen's summary,
 * charts/summary/&lt;region&gt;/data.json (a weekly section of the region's songs by this week's
 * plays, an album section, an artist section and the genres), the songs chart
 * charts/track/&lt;region&gt;/weekly.json,
 * the album chart charts/album/&lt;region&gt;/album.json (albums by the plays of their songs) and
 * each genre's chart charts/genre/&lt;region&gt;/&lt;genre id&gt;.json, and checks each auth_key
 * signature as the server does; a bad signature gets 403, a chart or region it has no plays for 404.
 * start() points the app's own-server address (ApiUrls) at it, or, while the app server stand-in
 * runs, has it hand the chart paths here.
 * <p>
 * It also stands in for the artist photo service (pic.web, also not reachable here): from the
 * photo catalogue it ships (each artist's photos, by colour) it answers the list of the named
 * artist's photos in that service's JSON ("array" of entries with "bkurl") and serves each photo
 * as a PNG of the size the list was asked for; start() points "music.artistpic.base" at it.
 */
public class ChartServer {
    // region, song, artist, artist id, plays this week, plays last week, album id, album, genre
    private static final String[][] PLAYS = {
            {"us", "Harbour Lights", "The Tides", "4tides", "5200", "4100", "al1", "Harbour", "Rock"},
            {"us", "Low Water", "The Tides", "4tides", "1900", "2500", "al2", "Low Water", "Rock"},
            {"us", "Paper Moon", "Ona", "7ona", "6100", "7300", "al3", "Paper Moon", "Pop"},
            {"us", "North Road", "Kestrel", "2kestrel", "2400", "900", "al4", "North Road", "Folk"},
            {"us", "Slow Rain", "Kestrel", "2kestrel", "800", "600", "al4", "North Road", "Folk"},
            {"gb", "Paper Moon", "Ona", "7ona", "3100", "2900", "al3", "Paper Moon", "Pop"},
            {"gb", "North Road", "Kestrel", "2kestrel", "3500", "1200", "al4", "North Road", "Folk"},
    };

    // artist id, then the colour of each of the artist's photos
    private static final String[][] PHOTOS = {
            {"4tides", "2a6f97", "61a5c2"},
            {"7ona", "b5179e", "f72585", "7209b7"},
            {"2kestrel", "8d6e63"},
    };

    private HttpServer server;

    public static ChartServer start() throws IOException {
        ChartServer charts = new ChartServer();
        charts.server = SiteServer.serve(charts::handle);
        // The app server stand-in, when it runs, holds the own-server address and hands the charts here.
        if (!AppServer.route(charts::handle, "/charts/")) {
            ApiUrls.setBaseUrl("http://127.0.0.1:" + charts.server.getAddress().getPort() + "/");
        }
        System.setProperty("music.artistpic.base", "http://127.0.0.1:" + charts.server.getAddress().getPort());
        return charts;
    }

    public void stop() {
        server.stop(0);
        ApiUrls.setBaseUrl(System.getProperty("app.server.url", "http://localhost:8080/"));
        System.clearProperty("music.artistpic.base");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = String.valueOf(exchange.getRequestURI().getRawQuery());
        if (path.equals("/pic.web") || path.startsWith("/pic/")) {
            photos(exchange, path, query);
            return;
        }
        String authKey = query.startsWith("auth_key=") ? query.substring(9) : "";
        String[] auth = authKey.split("-");
        int status;
        String body = "";
        JsonObject chart;
        String[] parts = path.split("/");
        if (auth.length != 4 || !RingtoneCdnServer.md5(path + "-" + auth[0] + "-0-0-" + ApiUrls.getSignKey()).equals(auth[3])) {
            status = 403;
        } else if (parts.length == 5 && parts[1].equals("charts") && parts[2].equals("artist")
                && parts[4].equals("artist.json") && hasRegion(parts[3])) {
            status = 200;
            body = artistChart(parts[3]).toString();
        } else if (parts.length == 5 && parts[1].equals("charts") && parts[2].equals("summary")
                && parts[4].equals("data.json") && hasRegion(parts[3])) {
            status = 200;
            body = summary(parts[3]).toString();
        } else if (parts.length == 5 && parts[1].equals("charts") && hasRegion(parts[3])
                && (parts[2] + "/" + parts[4]).matches("track/weekly.json|album/album.json|genre/.+\\.json")
                && !(chart = chart(parts[2], parts[3], parts[4].replace(".json", ""))).getAsJsonArray("items").isEmpty()) {
            status = 200;
            body = chart.toString();
        } else {
            status = 404;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** /pic.web: the named artist's photo list; /pic/&lt;artist id&gt;/&lt;n&gt;.png: one photo. */
    private void photos(HttpExchange exchange, String path, String query) throws IOException {
        String[] parts = path.split("/");
        String[] photos = null;
        for (String[] row : PLAYS) {
            if (path.equals("/pic.web") ? row[2].equalsIgnoreCase(param(query, "name")) : row[3].equals(parts[2])) {
                for (String[] artist : PHOTOS) {
                    photos = artist[0].equals(row[3]) ? artist : photos;
                }
            }
        }
        byte[] bytes = new byte[0];
        int status = 200;
        if (path.equals("/pic.web")) {
            JsonArray array = new JsonArray();
            for (int i = 1; photos != null && i < photos.length; i++) {
                JsonObject entry = new JsonObject();
                entry.addProperty("bkurl", "http://127.0.0.1:" + server.getAddress().getPort() + "/pic/" + photos[0]
                        + "/" + i + ".png?width=" + param(query, "width") + "&height=" + param(query, "height"));
                array.add(entry);
            }
            JsonObject list = new JsonObject();
            list.add("array", array);
            bytes = list.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        } else {
            int n = parts.length == 4 ? Integer.parseInt(parts[3].replace(".png", "")) : 0;
            if (photos == null || n < 1 || n >= photos.length) {
                status = 404;
            } else {
                BufferedImage image = new BufferedImage(Math.max(1, Integer.parseInt(param(query, "width"))),
                        Math.max(1, Integer.parseInt(param(query, "height"))), BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < image.getWidth(); x++) {
                    for (int y = 0; y < image.getHeight(); y++) {
                        image.setRGB(x, y, Integer.parseInt(photos[n], 16));
                    }
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                bytes = png.toByteArray();
                exchange.getResponseHeaders().set("Content-Type", "image/png");
            }
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String param(String query, String name) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static boolean hasRegion(String region) {
        for (String[] row : PLAYS) {
            if (row[0].equals(region)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The summary: a weekly section of the region's songs by this week's plays, each with last
     * week's rank, an album section and an artist section ranked the same way and the genres of
     * the default region.
     */
    static JsonObject summary(String region) {
        JsonArray items = new JsonArray();
        for (String[] section : new String[][]{{"weekly", "track", "weekly"}, {"album", "album", "album"}}) {
            JsonObject item = chart(section[1], region, section[2]);
            item.addProperty("chartType", section[0]);
            items.add(item);
        }
        JsonObject artists = artistChart(region);
        artists.addProperty("chartType", "artist");
        items.add(artists);
        JsonArray genres = new JsonArray();
        for (String[] row : PLAYS) {
            if (row[0].equals("us") && !genres.toString().contains("\"" + row[8].toLowerCase() + "\"")) {
                JsonObject genre = new JsonObject();
                genre.addProperty("genreId", row[8].toLowerCase());
                genre.addProperty("name", row[8]);
                genre.addProperty("artworkUrl", "");
                genre.addProperty("local", "us");
                genres.add(genre);
            }
        }
        JsonObject genre = new JsonObject();
        genre.addProperty("chartType", "genre");
        genre.add("items", genres);
        items.add(genre);
        JsonObject summary = new JsonObject();
        summary.addProperty("updateTime", "2026-12-14");
        summary.add("items", items);
        return summary;
    }

    /**
     * A chart of the region by this week's plays, each entry with last week's rank: the songs
     * ("track", "weekly"), the albums by the plays of their songs ("album", "album") or one genre's
     * songs ("genre", genre id).
     */
    static JsonObject chart(String category, String region, String name) {
        Map<String, String[]> entries = new LinkedHashMap<>();
        Map<String, long[]> plays = new HashMap<>();
        for (String[] row : PLAYS) {
            if (row[0].equals(region) && (!category.equals("genre") || row[8].equalsIgnoreCase(name))) {
                String key = category.equals("album") ? row[6] : row[1];
                entries.putIfAbsent(key, row);
                long[] sum = plays.computeIfAbsent(key, k -> new long[2]);
                sum[0] += Long.parseLong(row[4]);
                sum[1] += Long.parseLong(row[5]);
            }
        }
        List<String> thisWeek = new ArrayList<>(entries.keySet());
        thisWeek.sort((a, b) -> Long.compare(plays.get(b)[0], plays.get(a)[0]));
        List<String> lastWeek = new ArrayList<>(entries.keySet());
        lastWeek.sort((a, b) -> Long.compare(plays.get(b)[1], plays.get(a)[1]));
        JsonArray items = new JsonArray();
        for (String key : thisWeek) {
            String[] row = entries.get(key);
            JsonObject item = new JsonObject();
            item.addProperty("rank", thisWeek.indexOf(key) + 1);
            item.addProperty("previousRank", lastWeek.indexOf(key) + 1);
            item.addProperty("rankingMetric", plays.get(key)[0]);
            item.addProperty("artworkUrl", "");
            if (category.equals("album")) {
                JsonObject artist = new JsonObject();
                artist.addProperty("artistName", row[2]);
                artist.addProperty("spotifyArtistId", row[3]);
                item.addProperty("id", row[6]);
                item.addProperty("name", row[7]);
                item.add("artist", artist);
            } else {
                item.addProperty("trackName", row[1]);
                item.addProperty("artistName", row[2]);
            }
            items.add(item);
        }
        JsonObject chart = new JsonObject();
        chart.addProperty("chartDate", "2026-12-14");
        chart.add("items", items);
        return chart;
    }

    /** The region's artists by this week's plays, each with last week's rank. */
    static JsonObject artistChart(String region) {
        Map<String, String[]> artists = new LinkedHashMap<>();
        Map<String, long[]> plays = new HashMap<>();
        for (String[] row : PLAYS) {
            if (row[0].equals(region)) {
                artists.putIfAbsent(row[3], row);
                long[] sum = plays.computeIfAbsent(row[3], k -> new long[2]);
                sum[0] += Long.parseLong(row[4]);
                sum[1] += Long.parseLong(row[5]);
            }
        }
        List<String> thisWeek = new ArrayList<>(artists.keySet());
        thisWeek.sort((a, b) -> Long.compare(plays.get(b)[0], plays.get(a)[0]));
        List<String> lastWeek = new ArrayList<>(artists.keySet());
        lastWeek.sort((a, b) -> Long.compare(plays.get(b)[1], plays.get(a)[1]));
        JsonArray items = new JsonArray();
        for (String id : thisWeek) {
            JsonObject item = new JsonObject();
            item.addProperty("rank", thisWeek.indexOf(id) + 1);
            item.addProperty("previousRank", lastWeek.indexOf(id) + 1);
            item.addProperty("rankingMetric", plays.get(id)[0]);
            item.addProperty("artistName", artists.get(id)[2]);
            item.addProperty("spotifyArtistId", id);
            item.addProperty("artworkUrl", "");
            item.addProperty("chartType", "artist");
            items.add(item);
        }
        JsonObject chart = new JsonObject();
        chart.add("items", items);
        return chart;
    }
}
