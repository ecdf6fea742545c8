/*
 * Stand-in for the online subtitle service (a server not reachable here): a small local HTTP
 * server over a catalogue of subtitle files it ships. start() points the setting
 * "subtitle.search.base" at it.
 */
package subtitleservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public class SubtitleServer {
    // title, two-letter language, three-letter language, downloads, SubRip text, year
    static final String[][] CATALOGUE = {
            {"Harbor Song", "en", "eng", "120", "1\n00:00:00,500 --> 00:00:03,500\nThe boats come home\n\n2\n00:00:04,000 --> 00:00:07,000\nat the end of the day\n", "2019"},
            {"Harbor Song", "es", "spa", "45", "1\n00:00:00,500 --> 00:00:03,500\nLos barcos vuelven\n\n2\n00:00:04,000 --> 00:00:07,000\nal final del día\n", "2019"},
            {"Glass River", "en", "eng", "80", "1\n00:00:01,000 --> 00:00:04,000\nThe river runs clear\n", "2021"},
    };

    private final String base;

    private SubtitleServer(String base) {
        this.base = base;
    }

    public static String start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", new SubtitleServer(base)::handle);
        server.start();
        System.setProperty("subtitle.search.base", base);
        return base;
    }

    private static String param(String query, String name) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8).toLowerCase(Locale.ROOT);
            }
        }
        return "";
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            answer(exchange);
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    private void answer(HttpExchange exchange) throws IOException, org.json.JSONException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String keyword = param(query, "query");
        String answer = null;
        if (path.equals("/search")) {
            String language = param(query, "language");
            JSONArray results = new JSONArray();
            for (int i = 0; i < CATALOGUE.length; i++) {
                String[] entry = CATALOGUE[i];
                boolean languageMatches = language.isEmpty() || language.equals(entry[1]) || language.equals(entry[2]);
                if (languageMatches && entry[0].toLowerCase(Locale.ROOT).contains(keyword)) {
                    String fileName = entry[0].replace(' ', '.') + "." + entry[1] + ".srt";
                    results.put(new JSONObject().put("name", entry[0]).put("fileName", fileName)
                            .put("url", base + "/files/" + i + "/" + fileName).put("format", "srt")
                            .put("language", entry[1]).put("size", entry[4].length())
                            .put("downloadCount", Integer.parseInt(entry[3])));
                }
            }
            answer = results.toString();
        } else if (path.equals("/suggest")) {
            Set<String> titles = new LinkedHashSet<>();
            JSONArray suggestions = new JSONArray();
            for (String[] entry : CATALOGUE) {
                if (!keyword.isEmpty() && entry[0].toLowerCase(Locale.ROOT).startsWith(keyword) && titles.add(entry[0])) {
                    suggestions.put(new JSONObject().put("name", entry[0]).put("year", Integer.parseInt(entry[5])));
                }
            }
            answer = suggestions.toString();
        } else if (path.startsWith("/files/")) {
            String[] parts = path.split("/");
            int index = parts.length > 2 && parts[2].matches("\\d+") ? Integer.parseInt(parts[2]) : -1;
            answer = index >= 0 && index < CATALOGUE.length ? CATALOGUE[index][4] : null;
        }
        byte[] bytes = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
