/*
 * Stand-in for the app's own server (not reachable here): a small local HTTP server at the app's
 * own-server address (ApiUrls). It answers the app monitor's report (/monitor, the tracker's and
 * the app's params) with the server's config: the "linux_yt_dlp" group naming the versions and MD5s
 * of the engine archives that the EngineServer it starts serves, and the music site's key that the
 * site stand-in hands out ("music"/"yt_app_key") and, while the match server stand-in runs, a
 * developer token it issued ("music"/"apple_tokens", the recognition kit's key), and the companion
 * app that the install guides offer ("app_support"/"companion_package"). It serves the music
 * categories of each region (spotify_category/latest.json with each region's releases version, and
 * spotify_category/releases/<region>.json), checking each auth_key signature. Every answer
 * carries a Date header, so it is also the server-time source. The own server's other paths
 * belong to other stand-ins (charts, the ringtone CDN): route() hands them their paths while it
 * runs. start() points ApiUrls, the server-time setting and the engine's setting at it.
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import api.ApiUrls;
import engineserver.EngineServer;
import matchserver.LocalMatchServer;
import musicsources.MusicServer;
import ringtonecdn.RingtoneCdnServer;
import stubsite.SiteServer;

public class AppServer {
    /** The maker's app that the install guides offer ("app_support"/"companion_package"). */
    private static final String COMPANION_PACKAGE = "com.galvalia";

    // region, category id, title: the music categories of each region's releases file
    private static final String[][] RELEASES = {
            {"us", "charts", "Charts"},
            {"us", "https://api.spotify.com/v1/views/new-releases-page", "New Releases"},
            {"us", "pop", "Pop"},
            {"us", "rock", "Rock"},
            {"gb", "charts", "Charts"},
            {"gb", "folk", "Folk"},
    };

    private static AppServer running;

    private final HttpServer server;
    private final EngineServer engine;
    private final List<JSONObject> reports = new ArrayList<>();

    private AppServer() throws IOException {
        engine = EngineServer.start();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static synchronized AppServer start() throws IOException {
        running = new AppServer();
        String base = "http://127.0.0.1:" + running.server.getAddress().getPort() + "/";
        ApiUrls.setBaseUrl(base);
        System.setProperty("server.time.url", base);
        return running;
    }

    /**
     * While the app server runs (it holds the own-server address), requests under these paths go
     * to handler; false when it does not run.
     */
    public static synchronized boolean route(HttpHandler handler, String... paths) {
        if (running == null) {
            return false;
        }
        for (String path : paths) {
            running.server.createContext(path, handler);
        }
        return true;
    }

    public void stop() {
        synchronized (AppServer.class) {
            running = running == this ? null : running;
        }
        server.stop(0);
        engine.stop();
        ApiUrls.setBaseUrl(System.getProperty("app.server.url", "http://localhost:8080/"));
        System.clearProperty("server.time.url");
    }

    /** The monitor reports received, each the params of one. */
    public synchronized List<JSONObject> reports() {
        return new ArrayList<>(reports);
    }

    /** The config the server sends: the engine archives' group, the music group's keys and the companion app. */
    public JSONObject config() throws IOException {
        try {
            JSONObject music = new JSONObject().put("yt_app_key", SiteServer.KEY);
            if (LocalMatchServer.started() != null) {
                music.put("apple_tokens", MusicServer.issueToken());
            }
            return new JSONObject(engine.config()).put("music", music)
                    .put("app_support", new JSONObject().put("companion_package", COMPANION_PACKAGE));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * The music categories' files: spotify_category/latest.json, the version of each region's
     * releases file ("&lt;region&gt;_releases", its MD5), and spotify_category/releases/&lt;region&gt;.json,
     * the region's categories; "" for a region or file it has none of.
     */
    static String categories(String path) {
        if (path.equals("/spotify_category/latest.json")) {
            JSONObject versions = new JSONObject();
            for (String[] row : RELEASES) {
                try {
                    versions.put(row[0] + "_releases", RingtoneCdnServer.md5(categories("/spotify_category/releases/" + row[0] + ".json")));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            return versions.toString();
        }
        JSONArray list = new JSONArray();
        for (String[] row : RELEASES) {
            if (path.equals("/spotify_category/releases/" + row[0] + ".json")) {
                list.put(new JSONObject(Map.of("id", row[1], "title", row[2], "artworkUrl", "")));
            }
        }
        return list.length() == 0 ? "" : list.toString();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String body = "";
        if (path.equals("/monitor")) {
            try {
                JSONObject params = new JSONObject();
                String query = exchange.getRequestURI().getRawQuery();
                for (String pair : query == null ? new String[0] : query.split("&")) {
                    int eq = pair.indexOf('=');
                    params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
                synchronized (this) {
                    reports.add(params);
                }
                body = new JSONObject().put("status", new JSONObject().put("code", 0))
                        .put("result", new JSONObject().put("received", params.length()))
                        .put("config", config()).toString();
            } catch (JSONException e) {
                throw new IOException(e);
            }
        } else if (path.startsWith("/spotify_category/")) {
            String[] auth = String.valueOf(exchange.getRequestURI().getRawQuery()).replace("auth_key=", "").split("-");
            body = auth.length == 4 && RingtoneCdnServer.md5(path + "-" + auth[0] + "-0-0-" + ApiUrls.getSignKey()).equals(auth[3])
                    ? categories(path) : "";
            status = body.isEmpty() ? (auth.length == 4 ? 404 : 403) : 200;
        } else if (!path.equals("/")) {
            status = 404;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
